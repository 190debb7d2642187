package MelroLor;

/* The AMQP 1.0 sasl-init performative (descriptor 0x41). */
class SaslInitBody extends Body {
}
