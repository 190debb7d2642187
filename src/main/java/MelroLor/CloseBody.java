package MelroLor;

/* The AMQP 1.0 close performative (descriptor 0x18). */
class CloseBody extends Body {
}
