package MelroLor;

/* Keys of the server settings. */
enum Setting {
	PACKET_BUFFER_SIZE
}
