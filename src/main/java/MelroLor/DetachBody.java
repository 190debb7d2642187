package MelroLor;

/* The AMQP 1.0 detach performative (descriptor 0x16). */
class DetachBody extends Body {
}
