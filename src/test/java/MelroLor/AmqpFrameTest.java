package MelroLor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.HexFormat;

import org.junit.Test;

public class AmqpFrameTest {

	static byte[] hex(String s) {
		return HexFormat.of().parseHex(s.replace(" ", ""));
	}

	private static Body body(String bytes) {
		Body body = new Body();
		body.readFrom(new ProtoWriter(hex(bytes)));
		return body;
	}

	@Test
	public void transferFrameEncodesAndParsesBackOnceWhole() {
		// transfer(handle 0, delivery-id 0, delivery-tag 01), then a data section "hi"
		Frame frame = new Frame();
		frame.setSequence(5);
		frame.setBody(body("00 53 14 c0 06 03 43 43 a0 01 01"));
		frame.setPayload(hex("00 53 75 a0 02 68 69"));
		byte[] bytes = frame.toBytes();
		assertArrayEquals(hex("0000001a 02 00 0005 005314c00603 4343a00101 005375a0026869"), bytes);

		ReadableBuffer in = new ReadableBuffer();
		in.add(java.util.Arrays.copyOf(bytes, 12));
		assertNull(Frame.parse(in));
		in.add(java.util.Arrays.copyOfRange(bytes, 12, bytes.length));
		in.add(hex("00000008 02000000"));
		Frame back = Frame.parse(in);
		assertEquals(TransferBody.class, back.getBody().getClass());
		assertEquals(20, back.getBody().getHeader().getType());
		assertEquals(5, back.getSequence());
		assertArrayEquals(hex("00 53 75 a0 02 68 69"), back.getPayload());
		assertArrayEquals(bytes, back.toBytes());
		assertEquals(8, in.available());
	}

	@Test
	public void emptyFrameHasNoBody() {
		ReadableBuffer in = new ReadableBuffer();
		in.add(hex("00000008 02 00 0000"));
		Frame frame = Frame.parse(in);
		assertNull(frame.getBody());
		assertEquals(0, frame.getBodyTime());
		assertEquals(0, frame.getPayload().length);
		assertArrayEquals(hex("00000008 02 00 0000"), frame.toBytes());
	}

	@Test
	public void bodyClassFollowsTheDescriptor() {
		assertEquals(OpenBody.class, new Frame(hex("00000014 02000000 005310c00c01a109636f6e7461696e6572")).getBody().getClass());
		assertEquals(SaslInitBody.class, new Frame(hex("0000000c 02010000 00534145")).getBody().getClass());
		assertEquals(SaslOutcomeBody.class, new Frame(hex("0000000e 02010000 00534445 ffff")).getBody().getClass());
		assertSame(Body.class, new Frame(hex("0000000c 02000000 00537045")).getBody().getClass());
		// an extended header of 4 bytes (DOFF 3)
		Frame extended = new Frame(hex("00000010 03000000 cafebabe 005318 45"));
		assertEquals(CloseBody.class, extended.getBody().getClass());
		assertArrayEquals(hex("00000010 03000000 cafebabe 005318 45"), extended.toBytes());
	}

	@Test
	public void malformedFramesAreRefused() {
		ReadableBuffer in = new ReadableBuffer();
		in.add(hex("00000007 02000000"));
		expect601(() -> Frame.parse(in));
		expect601(() -> new Frame(hex("00000008 01000000")));
		expect601(() -> new Frame(hex("00000008 04000000")));
		expect601(() -> new Frame(hex("0000000b 02000000 015310")));
		ReadableBuffer shortIn = new ReadableBuffer();
		shortIn.add(hex("00000008 0200"));
		assertNull(Frame.parse(shortIn));
	}

	private static void expect601(Runnable r) {
		try {
			r.run();
			fail();
		} catch (ContentException e) {
			assertEquals(601, e.getCode());
		}
	}

	@Test
	public void windowCountersMoveAndRecordsAreMarkedWhenTheWindowIsUsedUp() {
		ChannelWindowState state = new ChannelWindowState();
		ChannelRecord record = new ChannelRecord(9);
		state.addRecord(record);
		state.setBytesLeft(2);
		state.advance();
		assertEquals(0, record.getStatus());
		state.advance();
		assertEquals(1, record.getStatus());
		state.acknowledge();
		assertEquals(2, state.getSent());
		assertEquals(2012, state.getWindowLimit());
		assertEquals(2013, state.getWindowBase());
		assertEquals(1, state.getAcked());
		assertSame(record, state.findRecord(9));
		ChannelWindowState copy = new ChannelWindowState();
		copy.copyFrom(state);
		assertEquals(0, copy.getRecordCount());
		assertEquals(2, copy.getSent());
		state.reset();
		assertEquals(0, state.getSent());
		assertEquals(0, state.getRecordCount());
	}

	@Test
	public void framesGetSerialIdsInOrder() {
		ChannelWindowState state = new ChannelWindowState();
		ChannelFrame a = new ChannelFrame();
		ChannelFrame b = new ChannelFrame();
		state.addFrame(a);
		state.addFrame(b);
		assertEquals(1, b.getId());
		state.removeFrame(0);
		assertNull(state.findFrame(0));
		assertSame(b, state.findFrame(1));
		assertEquals(2, state.nextSerialNumber());
	}
}
