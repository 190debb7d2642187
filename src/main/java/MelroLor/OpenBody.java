package MelroLor;

/* The AMQP 1.0 open performative (descriptor 0x10). */
class OpenBody extends Body {
}
