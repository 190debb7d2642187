package MelroLor;

/* The AMQP 1.0 disposition performative (descriptor 0x15). */
class DispositionBody extends Body {
}
