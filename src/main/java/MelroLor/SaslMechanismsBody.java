package MelroLor;

/* The AMQP 1.0 sasl-mechanisms performative (descriptor 0x40). */
class SaslMechanismsBody extends Body {
}
