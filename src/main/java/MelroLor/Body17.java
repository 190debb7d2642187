package MelroLor;

/* The AMQP 1.0 begin performative (descriptor 0x11). */
class Body17 extends Body {
}
