/*
 * PlatformServices implementation built on plain java.net and java.io. Its buffer-size and connect
 * hooks do nothing, datagram sockets are bound directly, and packet data is copied into a fresh
 * array. The temp-file helpers only choose an unused name of the form ipw, thread hash, counter,
 * .tmp, and do not create the file. openFile either starts a file afresh or cuts an existing one
 * to the given offset by copying it through a renamed file. In both cases it returns a read-write
 * handle positioned at that offset.
 */
package MelroLor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

public class SocketAndFileFactory implements PlatformServices
{
  // Suffix counter for files renamed while truncating.
  static int tempFileCounter = 0;


  @Override
  public boolean handlesDatagramSocket(DatagramSocket datagramSocket)
  {
    return false;
  }


  @Override
  public void setSocketSendBufferSize(Socket socket, int n)
       throws SocketException
  {
  }

  @Override
  public void setSocketReceiveBufferSize(Socket socket, int n)
       throws SocketException
  {
  }


  @Override
  public DatagramSocket createDatagramSocket(InetAddress inetAddress, int port, boolean allowBroadcasting)
       throws IOException
  {
    return new DatagramSocket(port, inetAddress);
  }

  @Override
  public void connectDatagramSocket(DatagramSocket datagramSocket, InetAddress inetAddress, int port)
       throws IllegalArgumentException, SecurityException
  {
  }

  @Override
  public void setDatagramSendBufferSize(DatagramSocket datagramSocket, int i)
       throws SocketException
  {
  }

  @Override
  public void setDatagramReceiveBufferSize(DatagramSocket datagramSocket, int i)
       throws SocketException
  {
  }

  @Override
  public void setPacketData(DatagramPacket datagramPacket, byte[] data, int offset, int length)
  {
    // Copies the slice so the packet holds a buffer of exactly length bytes, unaffected by later
    // changes to data.
    byte[] newData = new byte[length];
    System.arraycopy(data, offset, newData, 0, length);
    datagramPacket.setData(newData);
    datagramPacket.setLength(length);
  }

  @Override
  public File createTempFile()
       throws ContentException
  {
    // The thread's hash code keeps names chosen by different threads apart; within one thread the
    // suffix counts up from 0 until a name is free.
    int threadNum = Thread.currentThread().hashCode();
    File entryName = new File("ipw" + threadNum + "" + 0 + ".tmp");
    int attempts = 1;
    while (entryName.exists())
    {
      // Suffixes 0 through 9999 are tried; if every one exists, error 285 is thrown.
      if (attempts == 10000)
      {
        throw new ContentException(285, "Could not create temporary file.");
      }
      entryName = new File("ipw" + threadNum + "" + attempts + ".tmp");
      attempts++;
    }
    return entryName;
  }

  @Override
  public File createTempFileIn(String rootDir)
       throws ContentException
  {
    int threadNum = Thread.currentThread().hashCode();
    // A null, empty or nonexistent directory gives an empty prefix, so the name resolves against
    // the working directory.
    String path = resolveDirectory(rootDir);
    File entryName = new File(path + "ipw" + threadNum + "" + 0 + ".tmp");
    int attempts = 1;
    while (entryName.exists())
    {
      if (attempts == 10000)
      {
        throw new ContentException(285, "Could not create temporary file.");
      }
      entryName = new File(path + "ipw" + threadNum + "" + attempts + ".tmp");
      attempts++;
    }
    return entryName;
  }
  private String resolveDirectory(String directory)
       throws ContentException
  {
    String path = "";
    if (directory != null && directory.length() > 0)
    {
      // Adds a slash so the prefix joins straight onto the file name, e.g. "tmp" becomes "tmp/".
      if (directory.endsWith("/") == false)
      {
        directory += '/';
      }
      if (new File(directory).exists())
      {
        path = directory;
      }
    }
    return path;
  }
  
  @Override
  public File[] listTempFiles()
  {
    return new File[0];
  }
  
  @Override
  public RandomAccessFile openFile(String Name, long fileOffset)
  throws IOException
  {
    File F = new File(Name);

    // Offset 0 means start over: any existing file is deleted before a new empty one is opened.
    if (fileOffset == 0) {
      if (F.exists()) {
        F.delete();
      }
      return new RandomAccessFile(Name, "rw");
    }

    if (F.exists()) {
      // The static counter gives the renamed original a suffix, so it does not clash with the new
      // file written under Name.
      File OF = new File(Name + tempFileCounter++);
      F.renameTo(OF);

      FileInputStream in = new FileInputStream(OF);
      FileOutputStream out = new FileOutputStream(Name);

      int bufferSize = 4096;
      byte[] buffer = new byte[bufferSize];
      int count = 0;
      long copied = 0;
      while ((count = in.read(buffer)) != -1) {
        // Whole buffers are copied until the one that reaches fileOffset, and only its bytes up to
        // the offset are written; e.g. offset 5000 writes 4096 bytes, then 904.
        boolean atEnd = copied + count >= fileOffset;
        int writeLen = (int) (atEnd ? fileOffset - copied : count);
        out.write(buffer, 0, writeLen);
        if (atEnd) {
          break;
        }
        copied += count;
      }
      out.close();
      in.close();
      OF.delete();
    }

    // If the file was shorter than fileOffset, or did not exist, seeking past the end is allowed
    // and the file grows only on a later write.
    RandomAccessFile raf = new RandomAccessFile(Name, "rw");
    raf.seek(fileOffset);
    return raf;
  }
}
