package MelroLor;

/* The AMQP 1.0 sasl-outcome performative (descriptor 0x44). */
class SaslOutcomeBody extends Body {
}
