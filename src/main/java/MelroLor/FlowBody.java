package MelroLor;

/* The AMQP 1.0 flow performative (descriptor 0x13). */
class FlowBody extends Body {
}
