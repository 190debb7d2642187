package MelroLor;

import static org.junit.Assert.*;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SocketAndFileFactoryTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	PlatformServices platform = new SocketAndFileFactory();

	String name(int n) {
		return "ipw" + Thread.currentThread().hashCode() + n + ".tmp";
	}

	@Test
	public void tempFileNamesAreFreeNamesInTheFolderGiven() throws Exception {
		File dir = folder.getRoot();
		File first = platform.createTempFileIn(dir.getPath());
		assertEquals(new File(dir, name(0)), first);
		assertFalse(first.exists());
		assertTrue(first.createNewFile());
		assertEquals(new File(dir, name(1)), platform.createTempFileIn(dir.getPath() + "/"));
		assertEquals(new File(name(0)).getPath(), platform.createTempFileIn(dir.getPath() + "/missing").getPath());
		File here = platform.createTempFile();
		assertNull(here.getParent());
		assertFalse(here.exists());
	}

	@Test
	public void error285AfterTenThousandTakenNames() throws Exception {
		File dir = folder.getRoot();
		for (int n = 0; n < 9999; n++)
			new File(dir, name(n)).createNewFile();
		assertEquals(new File(dir, name(9999)), platform.createTempFileIn(dir.getPath()));
		new File(dir, name(9999)).createNewFile();
		try {
			platform.createTempFileIn(dir.getPath());
			fail();
		} catch (ContentException ex) {
			assertEquals(285, ex.getCode());
		}
	}

	@Test
	public void openFileRecreatesOrTruncatesToTheOffset() throws Exception {
		File file = folder.newFile("data.bin");
		byte[] data = new byte[10000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) i;
		Files.write(file.toPath(), data);
		try (RandomAccessFile raf = platform.openFile(file.getPath(), 5000)) {
			assertEquals(5000, raf.length());
			assertEquals(5000, raf.getFilePointer());
			raf.seek(4999);
			assertEquals((byte) 4999, raf.readByte());
		}
		assertArrayEquals(new String[] { "data.bin" }, folder.getRoot().list());
		try (RandomAccessFile raf = platform.openFile(file.getPath(), 9000)) {
			assertEquals(5000, raf.length());
			assertEquals(9000, raf.getFilePointer());
		}
		try (RandomAccessFile raf = platform.openFile(file.getPath(), 0)) {
			assertEquals(0, raf.length());
		}
	}

	@Test
	public void datagramsGoThroughASocketBoundOnLoopback() throws Exception {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		try (DatagramSocket socket = platform.createDatagramSocket(loopback, 0, true)) {
			assertEquals(loopback, socket.getLocalAddress());
			byte[] data = "xxhelloxx".getBytes("US-ASCII");
			DatagramPacket packet = new DatagramPacket(new byte[0], 0, loopback, socket.getLocalPort());
			platform.setPacketData(packet, data, 2, 5);
			data[2] = 'j';
			socket.send(packet);
			DatagramPacket got = new DatagramPacket(new byte[64], 64);
			socket.setSoTimeout(5000);
			socket.receive(got);
			assertEquals("hello", new String(got.getData(), 0, got.getLength(), "US-ASCII"));
		}
	}
}
