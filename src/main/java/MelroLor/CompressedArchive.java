/*
 * Decompresses gzip data read from a stream, a file path or an in-memory byte array, one member at
 * a time, into a file under a base path; in mode 1 it instead copies the source bytes unchanged to
 * a file. prepareEntry opens a GzipEntryStream lazily through openStream, reads the member header
 * and derives the output names. extract then fires begin and end events and either writes the
 * entry or drains it so that progress is still reported. The inflater, the opened flag and
 * entryIndex are shared state: opened stops prepareEntry from reading another header until extract
 * finishes the current member, and extract and prepareEntry close and drop the inflater on failure
 * so the next call reopens the source.
 */
package MelroLor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CompressedArchive extends ArchiveBase implements ByteSink
{
  /**
   * Zero-based number of the gzip member being handled; openStream resets it, each completed
   * extract increments it, and names derived for members after the first get it as a suffix.
   */
  private int entryIndex = 0;

  /**
   * Set once prepareEntry has read the current header, or has set the mode 1 name; extract and
   * openStream clear it so the next member's header gets read.
   */
  private boolean opened = false;

  private GzipEntryStream inflater = null;

  protected String basePath = "";

  /**
   * 0 decompresses and 1 copies the source unchanged; setMode ignores any other value.
   */
  private int extractMode = 0;

  private InputStream sourceStream = null;

  /**
   * In-memory source, used only when neither a stream nor a file name is set; resetStream clears
   * it.
   */
  private byte[] sourceBytes = null;

  private byte[] emptyBytes = EMPTY_BYTES;

  /**
   * When true and the header carries no file name, computeZippedName derives one from the archive
   * name.
   */
  private boolean suggestCompressedName = false;

  private String fileComment = "";
  private String uncompressedName = "";

  private String outputName = "";
  private long decompressedSize = 0L;

  public CompressedArchive(Object listener, Object owner)
  {
    super(owner);
    // The listener becomes the event receiver only if it implements EventSink; otherwise events
    // keeps whatever the base class set.
    if ((listener instanceof EventSink))
      this.events = ((EventSink)listener);
  }

  @Override
  public void writeBytes(byte[] data, int offset, int length)
  {
    // Passes a new array holding exactly the written slice (offset 4, length 10 gives bytes 4 to
    // 13), together with the archive name and the running byte count.
    fireData(java.util.Arrays.copyOfRange(data, offset, offset + length), length, this.archiveFile, this.bytesProcessed);
  }

  public void setUncompressedName(String name)
    throws ContentException
  {
    if (isBusy())
      raiseError(125, "Component is busy.");
    this.uncompressedName = normalizeName(name);
  }

  public String getOutputName()
  {
    return this.outputName;
  }

  public void setOutputName(String name)
    throws ContentException
  {
    if (this.state == 2)
      raiseError(125, "Component is busy.");
    this.outputName = normalizePath(name);
  }

  public long getSourceSize()
  {
    // While a member is open, the inflater's total size is reported; otherwise the size of the
    // output file already written under basePath, or -1 when there is no such file.
    if (this.opened && this.inflater != null)
    {
      return this.inflater.getTotalSize();
    }
    File file = new File(this.basePath + getOutputName());
    if (file.isFile())
    {
      return file.length();
    }return -1L;
  }

  public void setMode(int value)
  {
    if ((value == 0) || (value == 1))
      this.extractMode = value;
  }

  private void openStream()
  {
    // Does nothing once an inflater exists, so entryIndex is reset only when a fresh stream is
    // opened; sources are tried in the order stream, file name, byte array, and if none applies
    // the inflater stays null and hasNextEntry reports no entry.
    if (this.inflater == null)
      try {
        if (this.archiveStream != null) {
          this.inflater = new GzipEntryStream(this.archiveStream);
          // Closing the inflater closes the caller's stream only when closeArchiveStream allows
          // it.
          this.inflater.setCloseInput(this.closeArchiveStream);
        } else if (this.archiveFile.length() > 0) {
          this.inflater = new GzipEntryStream(new FileInputStream(this.archiveFile));
        } else if ((this.sourceBytes != null) && (this.sourceBytes.length > 0)) {
          this.inflater = new GzipEntryStream(new ByteArrayInputStream(this.sourceBytes));
        }

        this.entryIndex = 0;
        this.opened = false;
      } catch (IOException ex) {
        try {
          if (this.inflater != null) this.inflater.close(); 
        }
        catch (IOException ignored)
        {
        }

        throw new ContentException(ex);
      }
  }

  public boolean hasNextEntry()
  {
    openStream();
    // readHeader is attempted only while the stream is not at end; a null inflater counts as no
    // entry.
    return (this.inflater != null) && (!this.inflater.isEof()) ? this.inflater.readHeader() : false;
  }

  @Override
  protected String getProperty(ConfigRequest request)
    throws ContentException
  {
    if (request.is("writetoprogressevent"))
    {
      if (request.isGet())
        return "" + isWriteToProgressEvent();
      setWriteToProgressEvent(request.getBoolean());
    } else if (request.is("FileComment"))
    {
      if (request.isGet())
        return this.fileComment;
      this.fileComment = request.getValue();
    } else { if (request.is("FileDecompressedSize") && request.isGet()) {
        return getSourceSize() + "";
      }if (request.is("SuggestCompressedName"))
      {
        if (request.isGet())
          return "" + this.suggestCompressedName;
        this.suggestCompressedName = request.getBoolean();
      }
      else {
        return super.getProperty(request);
      }
    }return "";
  }

  @Override
  public void resetStream(String name)
    throws ContentException
  {
    super.resetStream(name);
    this.sourceBytes = null;
    // The inflater is nulled in finally even when close fails, so the next openStream starts over
    // from the source.
    if (this.inflater != null)
      try {
        this.inflater.close();
      }
      catch (IOException ex)
      {
        throw new ContentException(ex);
      }
      finally {
        this.inflater = null;
      }
  }

  public void setBasePath(String path)
    throws ContentException
  {
    this.basePath = normalizePath(path);

    // The separator test runs on the raw argument; for example "out" becomes "out" followed by
    // pathSeparator, while "" stays empty so names resolve relative to the working directory.
    if ((!path.equals("")) && (!endsWithSeparator(path)))
      this.basePath += this.pathSeparator;
  }

  protected boolean endsWithSeparator(String path)
  {
    if (path.length() == 0) {
      return false;
    }
    char c = path.charAt(path.length() - 1);
    return (c == '/') || (c == '\\');
  }

  public void extract() throws ContentException {
    boolean[] skip = null;

    this.aborted = false;

    if (isBusy())
      raiseError(125, "Component is busy.");
    if ((this.archiveStream == null) && (this.archiveFile.equals("")) && ((this.sourceBytes == null) || (this.sourceBytes.length <= 0)))
      raiseError(119, "A valid archive stream or filename must be specified.");

    // Mode 1 bypasses decompression entirely.
    if (this.extractMode == 1) {
      copyToFile();
      return;
    }
    try
    {
      this.bytesProcessed = 0L;
      // Progress total is the compressed file's length; for a stream or byte source the empty name
      // gives a File whose length is 0.
      this.totalBytes = new File(this.archiveFile).length();

      openStream();
      // prepareEntry returns early when the header was already read, so a caller may call it first
      // to inspect names before extracting.
      prepareEntry();

      this.state = 3;

      skip = new boolean[1];
      // The listener may set skip[0] to drain the member without writing it.
      fireBeginFile(this.entryIndex, skip);

      if (skip[0]) {
        // Draining reads the member through to its end, so readTrailer below starts at the
        // trailer.
        copyStream(this.inflater, 0);
      } else {
        boolean written = false;

        if (!this.basePath.equals("")) {
          File f = new File(this.basePath);
          f.mkdirs();
        }

        String nameout = this.basePath.length() > 0 ? 
          this.basePath + this.outputName : this.outputName;
        // If the entry is not written, the data is drained instead so the stream still advances
        // past this member.
        if (extractEntry(nameout, this.uncompressedName, this.inflater, this.inflater.getEntrySize(), 0, false, null)) {
          written = true;
        }

        if (!written) {
          copyStream(this.inflater, 0);
        }
      }

      // The trailer is read and the index advanced only when not aborted; clearing opened
      // afterwards makes the next prepareEntry read the following member's header.
      if (!this.aborted) {
        this.inflater.readTrailer();
        this.inflater.nextMember();

        fireEndFile(this.entryIndex++);
        fireProgress(0);
      }

      this.state = 1;
      this.opened = false;
    }
    catch (Exception ex)
    {
      try
      {
        if (this.inflater != null) this.inflater.close();
      }
      catch (Exception ignored) {
      }
      this.inflater = null;
      handleError(ex);
    }
    finally {
      // Whatever happened, the component ends with state 0.
      this.state = 0;
    }
  }

  private void copyStream(InputStream input, int index)
    throws IOException, ContentException
  {
    int count = 0;
    byte[] buffer = new byte[this.bufferSize];
    // The data is discarded; the loop stops at end of data, on a zero-length read or on abort.
    while (((count = input.read(buffer, 0, buffer.length)) > 0) && (!this.aborted))
    {
      // The cast requires input to be a GzipEntryStream; progress counts compressed bytes
      // consumed.
      this.bytesProcessed = ((GzipEntryStream)input).getBytesRead();
      fireProgress(0);
    }
  }

  public void prepareEntry() throws ContentException {
    String name;
    if (isBusy())
      raiseError(125, "Component is busy.");
    if ((this.archiveStream == null) && (this.archiveFile.equals("")) && ((this.sourceBytes == null) || (this.sourceBytes.length <= 0)))
      raiseError(119, "A valid archive filename must be specified.");
    try
    {
      if (this.opened) {
        return;
      }

      if (this.extractMode == 1) {
        // Name examples: "data.Z" gives "data", "data.bin" gives "data.bin.uncompressed", a
        // byte-only source gives "temp.uncompressed", and with no file name and no bytes the
        // method returns without setting opened.
        name = "";

        if (this.archiveFile.equals("")) {
          if ((this.sourceBytes != null) && (this.sourceBytes.length > 0) ) {
        	  name = "temp.uncompressed";
          }
          else
          {
            return; }
        }
        else
        {
          name = fileNameOf(this.archiveFile);
          if (name.endsWith(".Z"))
            name = name.substring(0, name.lastIndexOf(".Z"));
          else {
            name = name + ".uncompressed";
          }
        }
        this.uncompressedName = name;
        this.outputName = this.uncompressedName;
        this.opened = true;
      } else {
        openStream();

        if (hasNextEntry())
        {
          this.inflater.setEncoding(this.encoding);
          // The header's modification time is read only when none has been set already.
          if (StringUtils.isEmpty(this.modifiedTime))
            this.inflater.readModifiedTime();
          this.fileComment = this.inflater.getComment();
          this.uncompressedName = this.inflater.getFileName();
          if ((StringUtils.isEmpty(this.uncompressedName)) && (this.suggestCompressedName)) {
            // Only used when the header has no file name and the caller asked for a suggested
            // name.
            this.uncompressedName = computeZippedName();
          }
          this.outputName = computeUnzippedName();
          this.decompressedSize = this.inflater.getEntrySize();
        }

        // Set even when no header was found, so a repeated call does not retry.
        this.opened = true;
      }
    } catch (IOException ex) {
      try {
        if (this.inflater != null) this.inflater.close();  } 
      catch (IOException ignored) {
      }
      this.inflater = null;
      throw new ContentException(ex);
    }
  }

  private String computeZippedName() {
    String str = this.archiveFile + ".zipped";

    // For example "a.gz" (longer than 4 characters) gives "a" for member 0 and "a.2" for member 2;
    // "x.gz" is too short and gives "x.gz.zipped".
    if ((this.archiveFile.length() > 4) && (this.archiveFile.toLowerCase().endsWith(".gz"))) {
      str = this.archiveFile.substring(0, this.archiveFile.length() - 3);
    }
    if (this.entryIndex > 0)
      str += "." + this.entryIndex;
    return fileNameOf(str);
  }

  private String computeUnzippedName() {
    // The header name wins; otherwise a ".gz" archive loses its suffix ("a.gz" member 1 gives
    // "a.1"), and any other name gets index and suffix ("a.dat" member 0 gives
    // "a.dat.0.unzipped").
    String str = this.archiveFile + "." + this.entryIndex + ".unzipped";

    if (!this.uncompressedName.equals(""))
      str = this.uncompressedName;
    else if ((this.archiveFile.length() > 4) && (this.archiveFile.toLowerCase().endsWith(".gz")))
      str = this.archiveFile.substring(0, this.archiveFile.length() - 3) + (this.entryIndex > 0 ? "." + this.entryIndex : "");
    return fileNameOf(str);
  }

  private void copyToFile() throws ContentException
  {
    if (isBusy())
      raiseError(125, "Component is busy.");
    if ((this.archiveFile.equals("")) && ((this.sourceBytes == null) || (this.sourceBytes.length <= 0)))
      raiseError(119, "A valid archive filename must be specified.");
    // prepareEntry supplies outputName for the copy unless the component is already in state 1.
    if (this.state != 1) {
      prepareEntry();
    }

    InputStream input = null;
    OutputStream output = null;
    boolean closeInput = true;
    try {
      if (this.archiveStream != null) {
        input = this.archiveStream;
        closeInput = this.closeArchiveStream;
      }
      else if (!this.archiveFile.equals("")) {
        input = new FileInputStream(this.archiveFile);
      } else {
        input = new ByteArrayInputStream(this.sourceBytes);
      }
      output = new FileOutputStream(this.basePath + this.outputName);
    }
    catch (IOException ex)
    {
      // Only the file source can fail to open, so a null input means the archive file was not
      // found; if the output file fails instead, an owned input is closed before rethrowing.
      if (input == null)
        throw new ContentException(119, "Archive file " + this.archiveFile + " was not found.");
      try {
        if (closeInput) input.close();
      }
      catch (IOException ignored)
      {
      }
      throw new ContentException(ex);
    }
    try
    {
      try {
        // available() stands in as the progress total, and 0 is used if it cannot be read.
        this.totalBytes = input.available();
      }
      catch (Exception ex) {
        this.totalBytes = 0L;
      }

      StreamCopier.copy(input, output, this.events, this.totalBytes);
    }
    catch (IOException ex) {
      throw new ContentException(ex);
    } finally {
      try {
        if ((closeInput) && (input != null)) input.close();
        if (output != null) output.close(); 
      }
      catch (IOException ignored)
      {
      }
    }
  }

  @Override
  protected void releaseStream() {
    // Nulled in finally so that later calls reopen even if close throws.
    if (this.inflater != null)
      try {
        this.inflater.close();
      } catch (Exception ex) {
        throw new ContentException(ex);
      }
      finally
      {
        this.inflater = null;
      }
  }
}
