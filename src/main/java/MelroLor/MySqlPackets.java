package MelroLor;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Types;

/*
 * The packets of a MySQL text result set (MySQL client/server protocol: Text Resultset,
 * ColumnDefinition41, EOF_Packet, ERR_Packet), and the server's HandshakeV10 and OK_Packet.
 */
final class MySqlPackets {
	static final int DEFAULT_BUFFER_SIZE = 8192;

	// The encoding of one result's values, kept from row to row; unmappable characters become '?'
	// (String.getBytes replaces them with the charset's replacement).
	static final class EncodingInfo {
		private final Charset charset;

		EncodingInfo(Charset charset) {
			this.charset = charset;
		}

		byte[] encode(String text) {
			return text.getBytes(charset);
		}
	}

	// CLIENT_LONG_PASSWORD, CLIENT_PROTOCOL_41, CLIENT_SECURE_CONNECTION, CLIENT_PLUGIN_AUTH
	static final int SERVER_CAPABILITIES = 0x1 | 0x200 | 0x8000 | 0x80000;
	// SERVER_STATUS_AUTOCOMMIT
	static final int SERVER_STATUS = 0x2;

	private MySqlPackets() {
	}

	// HandshakeV10 with a 20-byte scramble, for mysql_native_password; utf8_general_ci.
	static byte[] buildHandshake(byte sequence, int connectionId, byte[] scramble) {
		PacketBuffer buf = new PacketBuffer();
		buf.begin(sequence);
		buf.write(10);
		byte[] version = "5.7.0-MelroLor\0".getBytes(StandardCharsets.US_ASCII);
		buf.write(version, 0, version.length);
		buf.writeInt4(connectionId);
		buf.write(scramble, 0, 8);
		buf.write(0);
		buf.writeInt2(SERVER_CAPABILITIES);
		buf.write(33);
		buf.writeInt2(SERVER_STATUS);
		buf.writeInt2(SERVER_CAPABILITIES >> 16);
		buf.write(scramble.length + 1);
		buf.write(new byte[10], 0, 10);
		buf.write(scramble, 8, scramble.length - 8);
		buf.write(0);
		byte[] plugin = "mysql_native_password\0".getBytes(StandardCharsets.US_ASCII);
		buf.write(plugin, 0, plugin.length);
		return buf.toPacket();
	}

	// The OK packet: the affected rows, no insert id, no warnings.
	static byte[] buildOk(byte sequence, long affectedRows) {
		PacketBuffer buf = new PacketBuffer();
		buf.begin(sequence);
		buf.write(0);
		buf.writeLenInt(affectedRows);
		buf.writeLenInt(0);
		buf.writeInt2(SERVER_STATUS);
		buf.writeInt2(0);
		return buf.toPacket();
	}

	// The column count; metadataFollows, when given, is the byte that follows it (MySQL 8.0).
	static byte[] buildResultHeader(PacketBuffer buf, byte sequence, int columnCount, Byte metadataFollows) {
		buf.begin(sequence);
		buf.writeLenInt(columnCount);
		if (metadataFollows != null) {
			buf.write(metadataFollows);
		}
		return buf.toPacket();
	}

	// Names are in charset when encodeNames is set, else in UTF-8, MySQL's metadata character set.
	static byte[] buildColumnDefinition(PacketBuffer buf, byte sequence, ColumnInfo column, String name,
			boolean encodeNames, Charset charset) {
		Charset names = encodeNames ? charset : StandardCharsets.UTF_8;
		buf.begin(sequence);
		buf.writeLenBytes("def".getBytes(names));
		for (String text : new String[] { column.schema, column.table, column.table, name, column.name }) {
			buf.writeLenBytes(text == null ? new byte[0] : text.getBytes(names));
		}
		buf.write(0x0C);
		// utf8_general_ci or latin1_swedish_ci
		buf.writeInt2(StandardCharsets.UTF_8.equals(charset) ? 33 : 8);
		buf.writeInt4(column.width);
		buf.write(fieldType(column.type));
		buf.writeInt2(0);
		buf.write(column.scale);
		buf.writeInt2(0);
		return buf.toPacket();
	}

	// The MySQL field type of a java.sql.Types type.
	private static int fieldType(int type) {
		switch (type) {
		case Types.BIT:
		case Types.BOOLEAN:
		case Types.TINYINT:
			return 1;
		case Types.SMALLINT:
			return 2;
		case Types.INTEGER:
			return 3;
		case Types.REAL:
			return 4;
		case Types.FLOAT:
		case Types.DOUBLE:
			return 5;
		case Types.BIGINT:
			return 8;
		case Types.DATE:
			return 0x0A;
		case Types.TIME:
			return 0x0B;
		case Types.TIMESTAMP:
			return 0x0C;
		case Types.DECIMAL:
		case Types.NUMERIC:
			return 0xF6;
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return 0xFC;
		default:
			return 0xFD;
		}
	}

	// The EOF packet; a client before protocol 4.1 gets the marker alone.
	static byte[] buildEof(PacketBuffer buf, byte sequence, int warnings, int status, boolean protocol41) {
		buf.begin(sequence);
		buf.write(0xFE);
		if (protocol41) {
			buf.writeInt2(warnings);
			buf.writeInt2(status);
		}
		return buf.toPacket();
	}

	static byte[] buildError(byte sequence, SqlError error, Charset charset) {
		PacketBuffer buf = new PacketBuffer();
		buf.begin(sequence);
		buf.write(0xFF);
		buf.writeInt2(error.code);
		buf.write('#');
		byte[] state = error.sqlState.getBytes(StandardCharsets.US_ASCII);
		buf.write(state, 0, state.length);
		byte[] text = String.valueOf(error.message).getBytes(charset);
		buf.write(text, 0, text.length);
		return buf.toPacket();
	}

	// The values of a row, each a length-encoded string, NULL as 0xFB; row -1 is the current row.
	static void writeStreamedRow(RowPacketStream out, ResultSource results, int row, Charset charset,
			EncodingInfo encoding) throws OlapException {
		for (int column = 0; column < results.getColumnCount(); column++) {
			Object value = results.getValue(row, column);
			if (value == null) {
				out.write(0xFB);
			} else {
				out.writeLenBytes(value instanceof byte[] ? (byte[]) value : encoding.encode(String.valueOf(value)));
			}
		}
	}

	static void writeRow(RowPacketStream out, ResultSource results, int row, Charset charset)
			throws OlapException {
		writeStreamedRow(out, results, row, charset, new EncodingInfo(charset));
	}
}
