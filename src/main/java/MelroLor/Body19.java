package MelroLor;

/* The AMQP 1.0 flow performative (descriptor 0x13). */
class Body19 extends Body {
}
