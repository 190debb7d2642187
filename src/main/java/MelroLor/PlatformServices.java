package MelroLor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/*
 * Hooks the components use for sockets, datagrams and files of the local platform.
 */
public interface PlatformServices {

	boolean handlesDatagramSocket(DatagramSocket datagramSocket);

	void setSocketSendBufferSize(Socket socket, int n) throws SocketException;

	void setSocketReceiveBufferSize(Socket socket, int n) throws SocketException;

	DatagramSocket createDatagramSocket(InetAddress inetAddress, int port, boolean allowBroadcasting) throws IOException;

	void connectDatagramSocket(DatagramSocket datagramSocket, InetAddress inetAddress, int port);

	void setDatagramSendBufferSize(DatagramSocket datagramSocket, int size) throws SocketException;

	void setDatagramReceiveBufferSize(DatagramSocket datagramSocket, int size) throws SocketException;

	void setPacketData(DatagramPacket datagramPacket, byte[] data, int offset, int length);

	File createTempFile() throws ContentException;

	File createTempFileIn(String rootDir) throws ContentException;

	File[] listTempFiles();

	RandomAccessFile openFile(String name, long fileOffset) throws IOException;
}
