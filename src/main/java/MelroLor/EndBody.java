package MelroLor;

/* The AMQP 1.0 end performative (descriptor 0x17). */
class EndBody extends Body {
}
