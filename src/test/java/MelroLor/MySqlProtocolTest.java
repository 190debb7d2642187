package MelroLor;

import static MelroLor.AmqpFrameTest.hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

import org.junit.Test;

public class MySqlProtocolTest {

	// In-memory rows; a cell holding an OlapException fails when read, and in column 0 fails next().
	private static class Rows implements ResultSource {
		final Object[][] rows;
		final boolean streaming;
		final ResultMetadata metadata;
		int current = -1;
		boolean closed;

		Rows(boolean streaming, ResultMetadata metadata, Object[]... rows) {
			this.streaming = streaming;
			this.metadata = metadata;
			this.rows = rows;
		}

		public int getColumnCount() { return rows[0].length; }
		public ColumnInfo getColumn(int index) {
			ColumnInfo column = new ColumnInfo();
			column.type = index == 0 ? Types.INTEGER : Types.VARCHAR;
			column.name = "c" + index;
			column.schema = "s";
			column.table = "t";
			column.width = 11;
			return column;
		}
		public String getDefaultColumnName() { return "column"; }
		public boolean hasMetadata() { return metadata != null; }
		public ResultMetadata getMetadata() { return metadata; }
		public boolean isStreaming() { return streaming; }
		public boolean next() throws OlapException {
			if (++current < rows.length && rows[current][0] instanceof OlapException) {
				throw (OlapException) rows[current][0];
			}
			return current < rows.length;
		}
		public int getRowCount() { return rows.length; }
		public Object getValue(int row, int column) throws OlapException {
			Object value = rows[row < 0 ? current : row][column];
			if (value instanceof OlapException) {
				throw (OlapException) value;
			}
			return value;
		}
		public void close() { closed = true; }
	}

	private final List<String> errors = new ArrayList<>();
	private long rowCount;

	// Writes the result set over a loopback connection; returns "seq:payload-hex" per packet read.
	private List<String> send(ResultSource results) throws Exception {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		try (ServerSocket server = new ServerSocket(0, 1, loopback);
				Socket client = new Socket(loopback, server.getLocalPort());
				Socket accepted = server.accept()) {
			ClientSession session = new ClientSession(new MySqlProtocol(), accepted, 7, StandardCharsets.UTF_8);
			ResultSetWriter writer = new ResultSetWriter((code, id, text) -> errors.add(code + "/" + id + "/" + text),
					session, results, true);
			writer.write();
			rowCount = writer.getRowCount();
			accepted.shutdownOutput();
			byte[] bytes = client.getInputStream().readAllBytes();
			List<String> packets = new ArrayList<>();
			for (int off = 0; off < bytes.length;) {
				int length = BinaryReader.decodeInt24LE(bytes, off);
				packets.add((bytes[off + 3] & 0xFF) + ":" + HexFormat.of().formatHex(bytes, off + 4, off + 4 + length));
				off += 4 + length;
			}
			return packets;
		}
	}

	private static ColumnInfo labelled(String alias) {
		ColumnInfo column = new ColumnInfo();
		column.alias = alias;
		return column;
	}

	@Test
	public void resultSetGoesOutAsTextProtocolPackets() throws Exception {
		ResultMetadata labels = new ResultMetadata(new ColumnInfo[] { labelled("id"), labelled("name") });
		Rows rows = new Rows(false, labels, new Object[] { 1, "ab" }, new Object[] { 2, null });
		assertEquals(Arrays.asList("0:02",
				"1:03646566" + "0173" + "0174" + "0174" + "026964" + "026330" + "0c" + "2100" + "0b000000" + "03" + "0000" + "00" + "0000",
				"2:03646566" + "0173" + "0174" + "0174" + "046e616d65" + "026331" + "0c" + "2100" + "0b000000" + "fd" + "0000" + "00" + "0000",
				"3:fe00000000", "4:01310261 62".replace(" ", ""), "5:0132fb", "6:fe00000000"), send(rows));
		assertEquals(2, rowCount);
		assertTrue(rows.closed);
	}

	@Test
	public void rowErrorEndsTheResultWithAnErrPacketAndNoPartOfTheRow() throws Exception {
		Rows rows = new Rows(true, null, new Object[] { 1, "a" }, new Object[] { 2, new OlapException("", "bad value") });
		List<String> packets = send(rows);
		assertEquals(6, packets.size());
		assertTrue(packets.get(1).contains("06636f6c756d6e")); // "column", no metadata
		assertEquals("4:01310161", packets.get(4));
		assertEquals("5:ff1904" + "233432303030" + HexFormat.of().formatHex("bad value".getBytes()), packets.get(5));
		assertEquals(Arrays.asList("0/7/bad value"), errors);
		assertEquals(1, rowCount);
		assertTrue(rows.closed);
		packets = send(new Rows(false, null, new Object[] { 1, "a" }, new Object[] { 2, new OlapException("", "bad value") }));
		assertEquals(6, packets.size());
		assertEquals("5:ff5104" + "234859303030" + HexFormat.of().formatHex("bad value".getBytes()), packets.get(5));
	}

	@Test
	public void failingSourceSendsAGenericErrPacket() throws Exception {
		Rows rows = new Rows(true, null, new Object[] { 1 }, new Object[] { new OlapException("", "source gone") });
		assertEquals("4:ff5104" + "234859303030" + HexFormat.of().formatHex("source gone".getBytes()), send(rows).get(4));
		assertEquals(Arrays.asList("0/7/source gone"), errors);
		assertTrue(rows.closed);
	}

	@Test
	public void packetHeaderReadsLengthAndSequence() throws Exception {
		PacketHeader quit = PacketHeader.parse(hex("01000000"), 0xFFFFFF);
		assertEquals(5, quit.length);
		assertEquals(0, quit.type);
		assertEquals(0x20003 + 4, PacketHeader.parse(hex("030002ff"), 0xFFFFFF).length);
		assertEquals(-1, PacketHeader.parse(hex("030002ff"), 0xFFFFFF).type);
		try {
			PacketHeader.parse(hex("01010000"), 256);
			fail();
		} catch (OlapException e) {
			assertEquals("Invalid packet size.", e.getMessage());
		}
		assertEquals(0, PacketHeader.increment((byte) 0xFF));
		assertEquals(6, PacketHeader.increment((byte) 5));
	}

	@Test
	public void mariadbClientLogsInAndQueriesTheFactorysServerAndOtherProtocolsAreRefused() throws Exception {
		int port;
		try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = probe.getLocalPort();
		}
		// MySQL mode takes the client's own "set NAMES utf8mb4"
		Connection h2 = DriverManager.getConnection("jdbc:h2:mem:mysql;MODE=MySQL");
		h2.createStatement().execute("CREATE TABLE T (ID INT, NAME VARCHAR(9), PRICE DECIMAL(6,2), D DATE);"
				+ "INSERT INTO T VALUES (1, 'ab', 2.50, DATE '2024-05-06'), (2, NULL, NULL, NULL)");
		MySqlProtocol server = (MySqlProtocol) new ProtocolFactory().create("127.0.0.1:" + port, "mysql", new ServerConnection(h2, "sa", "secret"));
		String url = "jdbc:mariadb://127.0.0.1:" + port + "/?jdbcCompliantTruncation=false&user=sa&password=";
		try (Connection client = DriverManager.getConnection(url + "secret"); Statement s = client.createStatement()) {
			ResultSet rs = s.executeQuery("SELECT ID, NAME AS N, PRICE, D FROM T ORDER BY ID");
			assertEquals("N", rs.getMetaData().getColumnLabel(2));
			List<String> rows = new ArrayList<>();
			while (rs.next()) {
				rows.add(rs.getInt(1) + "|" + rs.getString(2) + "|" + rs.getBigDecimal(3) + "|" + rs.getDate(4));
			}
			assertEquals(Arrays.asList("1|ab|2.50|2024-05-06", "2|null|null|null"), rows);
			assertEquals(2, s.executeUpdate("UPDATE T SET PRICE = 1"));
			try {
				s.executeQuery("SELECT * FROM NOPE");
				fail();
			} catch (SQLException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("Table \"NOPE\" not found"));
			}
			DriverManager.getConnection(url + "wrong");
			fail();
		} catch (SQLException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Access denied for user 'sa'"));
			assertEquals(1045, e.getErrorCode());
		} finally {
			server.close();
			h2.close();
		}
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("MySQL ")) {
				thread.join(5000);
				assertFalse(thread.getName(), thread.isAlive());
			}
		}
		try {
			new ProtocolFactory().create("127.0.0.1:" + port, ProtocolFactory.TDS_PROTOCOL, null);
			fail();
		} catch (OlapException e) {
			assertEquals("The TDS protocol is not supported in this version of TDS Remoting JDBC.", e.getMessage());
		}
	}

	@Test
	public void nestedSequencesGiveTheLatin1Text() {
		Latin1StringReader reader = new Latin1StringReader();
		assertEquals(11, reader.decodeFrom(hex("300930073005040361 62e9".replace(" ", "")), 0));
		assertEquals("ab\u00e9", reader.text);
		try {
			new Latin1StringReader().decodeFrom(hex("3109300730050403616263"), 0);
			fail();
		} catch (ContentException e) {
			assertEquals(104, e.getCode());
		}
	}
}
