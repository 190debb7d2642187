package MelroLor;

import com.twitter.hpack.Decoder;

/*
 * The HPACK state of one HTTP/2 connection: its dynamic table lives on from one header block
 * to the next (RFC 7541, section 2.3.2). Default sizes of RFC 9113, section 6.5.2.
 */
class PacketParent {
	final Decoder decoder = new Decoder(65536, 4096);
}
