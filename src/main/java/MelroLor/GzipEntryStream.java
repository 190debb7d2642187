package MelroLor;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.zip.CRC32;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipException;

/*
 * Reads a gzip stream (RFC 1952) one member at a time: readHeader() reads the
 * fixed header, the names (FNAME, FCOMMENT) are read in the set encoding when
 * first asked for, read() inflates the member's data, readTrailer() checks
 * CRC32 and ISIZE, and nextMember() gets ready for the next header.
 */
class GzipEntryStream extends InputStream {

	private PushbackInputStream in;

	private byte[] buf = new byte[8192];

	/* length of the last block handed to the inflater */
	private int last;

	private Inflater inflater = new Inflater(true);

	private CRC32 crc = new CRC32();

	private boolean closeInput = true;

	private boolean eof;

	private boolean headerRead;

	private boolean fieldsRead;

	private int flags;

	private long mtime;

	private String encoding = "ISO-8859-1";

	private String fileName = "";

	private String comment = "";

	private long bytesRead;

	private long entrySize;

	private long totalSize;

	public GzipEntryStream(InputStream in) {
		this.in = new PushbackInputStream(in, buf.length);
	}

	public void setCloseInput(boolean value) {
		closeInput = value;
	}

	/* true once readHeader() found the end of the input */
	public boolean isEof() {
		return eof;
	}

	/* compressed bytes read from the input */
	public long getBytesRead() {
		return bytesRead;
	}

	/* bytes inflated from the current member so far */
	public long getEntrySize() {
		return entrySize;
	}

	/* bytes inflated from all members so far */
	public long getTotalSize() {
		return totalSize;
	}

	public void setEncoding(String encoding) {
		if (!StringUtils.isEmpty(encoding))
			this.encoding = encoding;
	}

	/* MTIME of the current member, in milliseconds (0: not stored) */
	public long readModifiedTime() {
		return mtime * 1000;
	}

	public String getFileName() throws IOException {
		readFields();
		return fileName;
	}

	public String getComment() throws IOException {
		readFields();
		return comment;
	}

	/* Reads the fixed header of the next member; false at the end of the input. */
	public boolean readHeader() {
		if (headerRead)
			return true;
		try {
			int b = in.read();
			if (b < 0) {
				eof = true;
				return false;
			}
			bytesRead++;
			if (b != 0x1f || readByte() != 0x8b || readByte() != 8)
				throw new ZipException("Not in GZIP format");
			flags = readByte();
			mtime = readInt(4);
			readInt(2);
			headerRead = true;
			return true;
		} catch (IOException ex) {
			throw new ContentException(ex);
		}
	}

	private int readByte() throws IOException {
		int b = in.read();
		if (b < 0)
			throw new EOFException("Unexpected end of GZIP input");
		bytesRead++;
		return b;
	}

	private long readInt(int n) throws IOException {
		long v = 0;
		for (int i = 0; i < n; i++)
			v |= (long) readByte() << (8 * i);
		return v;
	}

	private String readText() throws IOException {
		ByteArrayOutputStream s = new ByteArrayOutputStream();
		for (int b; (b = readByte()) != 0;)
			s.write(b);
		return s.toString(encoding);
	}

	/* The optional header fields, in their order: FEXTRA, FNAME, FCOMMENT, FHCRC. */
	private void readFields() throws IOException {
		if (!headerRead || fieldsRead)
			return;
		fieldsRead = true;
		if ((flags & 4) != 0)
			for (long n = readInt(2); n > 0; n--)
				readByte();
		if ((flags & 8) != 0)
			fileName = readText();
		if ((flags & 16) != 0)
			comment = readText();
		if ((flags & 2) != 0)
			readInt(2);
	}

	@Override
	public int read() throws IOException {
		byte[] one = new byte[1];
		return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
	}

	/* Inflated data of the current member; -1 at its end. */
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (!headerRead)
			return -1;
		if (len == 0)
			return 0;
		readFields();
		try {
			int n;
			while ((n = inflater.inflate(b, off, len)) == 0) {
				if (inflater.finished() || inflater.needsDictionary())
					return -1;
				last = in.read(buf);
				if (last < 0)
					throw new EOFException("Unexpected end of GZIP input");
				bytesRead += last;
				inflater.setInput(buf, 0, last);
			}
			crc.update(b, off, n);
			entrySize += n;
			totalSize += n;
			return n;
		} catch (DataFormatException ex) {
			throw new ZipException(ex.getMessage());
		}
	}

	/* Checks the trailer of the member whose data has been read. */
	public void readTrailer() throws IOException {
		if (!inflater.finished())
			throw new ZipException("GZIP member not read to its end");
		int rem = inflater.getRemaining();
		in.unread(buf, last - rem, rem);
		bytesRead -= rem;
		if (readInt(4) != crc.getValue() || readInt(4) != (entrySize & 0xFFFFFFFFL))
			throw new ZipException("Corrupt GZIP trailer");
	}

	public void nextMember() {
		inflater.reset();
		crc.reset();
		entrySize = 0;
		headerRead = fieldsRead = false;
		fileName = comment = "";
	}

	@Override
	public void close() throws IOException {
		inflater.end();
		if (closeInput)
			in.close();
	}
}
