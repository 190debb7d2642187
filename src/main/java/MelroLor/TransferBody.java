package MelroLor;

/* The AMQP 1.0 transfer performative (descriptor 0x14). */
class TransferBody extends Body {
}
