package MelroLor;

/* The AMQP 1.0 attach performative (descriptor 0x12). */
class AttachBody extends Body {
}
