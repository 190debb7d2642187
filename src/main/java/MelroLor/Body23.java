package MelroLor;

/* The AMQP 1.0 end performative (descriptor 0x17). */
class Body23 extends Body {
}
