package MelroLor;

import static MelroLor.AmqpFrameTest.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Vector;

import com.twitter.hpack.Decoder;

import org.junit.Test;

public class QuicAndHttp2FrameTest {

	private static final String BLOCK = "828684418cf1e3c2e5f23a6ba0ab90f4ff";

	@Test
	public void maxStreamsFrameWritesTypeAndVarintAndReadsBack() {
		MaxStreamsFrame frame = new MaxStreamsFrame();
		frame.maxStreams = 100;
		ByteBuffer bytes = ByteBuffer.allocate(16);
		frame.write(new FrameBuffer(bytes));
		bytes.flip();
		assertEquals("124064", HexFormat.of().formatHex(Arrays.copyOf(bytes.array(), bytes.limit())));

		FrameBuffer in = new FrameBuffer(bytes);
		assertEquals(0x12, in.readVarLong());
		MaxStreamsFrame back = new MaxStreamsFrame();
		back.read(in);
		assertEquals("MAX_STREAMS: (MaxStreams: 100)", back.toString());
	}

	private static void assertHeaders(Vector headers) {
		String[][] expected = { { ":method", "GET" }, { ":scheme", "http" }, { ":path", "/" }, { ":authority", "www.example.com" } };
		assertEquals(expected.length, headers.size());
		for (int i = 0; i < expected.length; i++) {
			assertArrayEquals(expected[i], (String[]) headers.get(i));
		}
	}

	@Test
	public void pushPromiseParsesAndSerializesBack() {
		byte[] frame = hex("000015 05 04 00000001 00000002" + BLOCK);
		PaddedDataPacket packet = new PaddedDataPacket(new Decoder(65536, 4096));
		packet.deserialize(frame);
		assertHeaders(packet.getAttributes());
		assertTrue(packet.isEndHeaders());
		assertEquals(1, packet.getStreamId());
		assertArrayEquals(frame, packet.serialize());
	}

	@Test
	public void paddedPushPromiseKeepsTheWholeHeaderBlock() {
		byte[] frame = hex("000019 05 0c 00000001 03 00000002" + BLOCK + "000000");
		PaddedDataPacket packet = new PaddedDataPacket(new Decoder(65536, 4096));
		packet.deserialize(frame);
		assertHeaders(packet.getAttributes());
		assertArrayEquals(frame, packet.serialize());
		// PADDED with pad length 0 still carries the pad-length byte
		frame = hex("000016 05 0c 00000001 00 00000002" + BLOCK);
		packet.deserialize(frame);
		assertArrayEquals(frame, packet.serialize());
	}

	@Test
	public void malformedHeaderBlockIsACompressionError() {
		try {
			new PaddedDataPacket(new Decoder(65536, 4096)).deserialize(hex("000005 05 04 00000001 00000002 bf"));
			fail();
		} catch (ContentException e) {
			assertEquals(9, e.getCode());
		}
	}

	@Test
	public void rstStreamCarriesTheErrorCode() {
		IntegerMessage cancel = new IntegerMessage();
		cancel.setIntValue(8);
		cancel.setStreamId(1);
		byte[] bytes = cancel.serialize();
		assertArrayEquals(hex("000004 03 00 00000001 00000008"), bytes);
		IntegerMessage back = new IntegerMessage();
		back.deserialize(bytes);
		assertEquals(8, back.getIntValue());
	}
}
