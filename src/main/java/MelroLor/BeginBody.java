package MelroLor;

/* The AMQP 1.0 begin performative (descriptor 0x11). */
class BeginBody extends Body {
}
