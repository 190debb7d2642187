package MelroLor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class BitBufferTest {

	private static byte[] drain(BitBuffer bits) {
		byte[] out = new byte[200000];
		int n = bits.read(out, 0, out.length);
		return Arrays.copyOf(out, n);
	}

	@Test
	public void bitsComeBackAsLittleEndianWords() {
		BitBuffer bits = new BitBuffer();
		bits.writeBits(0x1234, 16);
		assertArrayEquals(new byte[] {0x34, 0x12}, drain(bits));
	}

	@Test
	public void pendingBitsLeaveAFullByteOnReadAndPadOnFlush() {
		BitBuffer bits = new BitBuffer();
		bits.writeBits(0xABC, 12);
		assertArrayEquals(new byte[] {(byte) 0xbc}, drain(bits));
		bits.flushBits();
		assertArrayEquals(new byte[] {0x0a}, drain(bits));
		bits.writeBits(5, 3);
		bits.writeBits(3, 2);
		bits.flushBits();
		assertArrayEquals(new byte[] {0x1d}, drain(bits));
	}

	@Test
	public void resetDropsPendingBits() {
		BitBuffer bits = new BitBuffer();
		bits.writeBits(5, 3);
		bits.reset();
		bits.writeBits(0, 8);
		bits.flushBits();
		assertArrayEquals(new byte[] {0}, drain(bits));
	}

	@Test
	public void bufferGrowsPastItsFirstSize() {
		BitBuffer bits = new BitBuffer();
		for (int i = 0; i < 40000; i++) {
			bits.writeBits(i & 0xffff, 16);
		}
		byte[] out = drain(bits);
		assertEquals(80000, out.length);
		assertEquals((byte) (39999 & 0xff), out[79998]);
		assertEquals((byte) (39999 >> 8), out[79999]);
	}
}
