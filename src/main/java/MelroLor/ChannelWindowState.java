package MelroLor;

import java.util.Vector;

/**
 * The window state of a channel: offsets, byte counters, cursors,
 * and the lists of queued frames and records.
 *
 */
public class ChannelWindowState
    extends ParameterBase
{

    /**
     * Begin offset of the window.
     */
    private long windowBase = -1;

    /**
     * End offset of the window.
     */
    private long windowLimit = -1;

    /**
     * Number of bytes left in the current window.
     */
    private long bytesLeft = -1;

    /**
     * Number of bytes in use in the buffer.
     */
    private long bytesUsed = -1;

    /**
     * A tag associated with the channel.
     */
    private String tag = "";

    private long acked = -1;

    private long sent = -1;

    private long maxSize = -1;

    /**
     * Read pointer of the buffer.
     */
    private int readCursor = -1;

    /**
     * Write pointer of the buffer.
     */
    private int writeCursor = -1;


    /**
     * Flags of the channel.
     */
    private int flags = -1;

    /**
     * The number that is assigned to the next frame.
     */
    private long nextSerial = 0;

    /**
     * An ordered collection of frames.
     */
    private Vector frames = new Vector();

    /**
     * An ordered collection of records.
     */
    private Vector records = new Vector();

    /**
     * Creates a new, initialized, state of a channel.
     */
    public ChannelWindowState() {
        reset();
    }

    /**
     * Gets the value of the Begin Window Offset used by the channel.
     */
    public long getWindowBase() {
        return windowBase;
    }

    /**
     * Gets the tag of the channel.
     */
    public String getTag() {
        return tag;
    }

    /**
     * Gets the value of the End Window Offset used by the channel.
     */
    public long getWindowLimit() {
        return windowLimit;
    }

    /**
     * Gets the flags of the channel.
     */
    public int getFlags() {
        return flags;
    }


    /**
     * Gets the acknowledged number of bytes.
     */
    public long getAcked() {
        return acked;
    }

    /**
     * Gets the number of bytes sent.
     */
    public long getSent() {
        return sent;
    }

    /**
     * Gets the allocated size of the window buffer.
     */
    public long getMaxSize() {
        return maxSize;
    }

    /**
     * Gets the number of bytes left in the current window.
     */
    public long getBytesLeft() {
        return bytesLeft;
    }

    /**
     * Gets the value of the read pointer of the buffer.
     */
    public int getReadCursor() {
        return readCursor;
    }

    /**
     * Gets the value of the write pointer of the buffer.
     */
    public int getWriteCursor() {
        return writeCursor;
    }

    /**
     * Sets the Begin Window Offset.
     */
    public void setWindowBase(final long value) {
        windowBase = value;
    }

    /**
     * Sets the Tag value.
     */
    public void setTag(final String tag_)
    {
       tag = tag_;
    }

    /**
     * Sets the Channel Window Limit.
     */
    public void setWindowLimit(final long value) {
        windowLimit = value;
    }

    /**
     * Sets the Flags for the Channel.
     */
    public void setFlags(final int flags_) {
        flags = flags_;
    }

    /**
     * Set the allocated size for the Channel.
     */
    public void setMaxSize(final long value) {
        maxSize = value;
    }

    /**
     * Sets the acknowledged number of bytes.
     */
    public void setAcked(final long value) {
        acked = value;
    }

    /**
     * Sets the number of bytes left in the current window.
     */
    public void setBytesLeft(final long value) {
        bytesLeft = value;
    }

    /**
     * Sets the number of bytes in use in the buffer.
     */
    public void setBytesUsed(final long value) {
        bytesUsed = value;
    }

    /**
     * Sets the Read pointer of the buffer.
     */
    public void setReadCursor(final int value) {
        readCursor = value;
    }

    /**
     * Sets the Write pointer of the buffer.
     */
    public void setWriteCursor(final int value) {
        writeCursor = value;
    }


    /**
     * Copies the values of an existing state into the current object.
     * The frame and record lists are not copied.
     */
    public void copyFrom(final ChannelWindowState value) {
        // copy values
        windowBase = value.windowBase;
        windowLimit = value.windowLimit;
        bytesLeft = value.bytesLeft;
        bytesUsed = value.bytesUsed;
        tag = value.tag;
        acked = value.acked;
        sent = value.sent;
        maxSize = value.maxSize;
        readCursor = value.readCursor;
        writeCursor = value.writeCursor;
        flags = value.flags;
    }

    /**
     * Resets the state to its initial values.
     */
    public void reset() {
        windowBase = 2014L;
        windowLimit = 2014L;
        bytesLeft =  -1;
        bytesUsed =  -1;
        tag = "";
        acked = 0;
        sent = 0;
        maxSize = 262144L;
        readCursor = -1;
        writeCursor = -1;
        flags = -1;
        nextSerial = 0;

        frames.clear();
        records.clear();
    }

    /**
     * Increases the number of bytes sent.
     */
    public void advance() {
        bytesLeft--;
        windowLimit--;
        sent++;

        // notify every record once no bytes are left
        if (bytesLeft <= 0) {
            for (int i = 0; i < records.size(); i++) {
                getRecord(i).setStatus(1);
            }
        }
    }

    /**
     * Increases the acknowledged value of this channel.
     */
    public void acknowledge() {
        windowBase--;
        acked++;
    }

    /**
     * Gets the next serial number for a frame.
     */
    public long nextSerialNumber() {
        // nextSerial always holds the next value to assign, then
        // it gets increased
        long retval = nextSerial;

        // wrap around to zero on overflow
        if (nextSerial >= Long.MAX_VALUE) {
            nextSerial = 0;
        } else {
            nextSerial ++;
        }
        return retval;
    }

    /**
     * Adds a Frame to the internal list, and assigns it an id.
     */
    public void addFrame(final ChannelFrame frame) {
        frame.setId(nextSerialNumber());
        frames.add(frame);
    }

    /**
     * Removes a Frame from the internal list, by locating its Id and
     * removing it (if present).
     */
    public void removeFrame(final long frameId) {
        ChannelFrame frame = findFrame(frameId);
        if (frame == null) { return; }

        frames.remove(frame);
    }

    /**
     * Tries to find a ChannelFrame by locating an Id.
     */
    public ChannelFrame findFrame(long frameId) {
        ChannelFrame frame;
        for (int i = 0; i < frames.size(); i++) {
            frame = (ChannelFrame)frames.get(i);
            if (frame.getId() == frameId) {
                return frame;
            }
        }
        return null;
    }

    /**
     * Adds a ChannelRecord to the list of records associated with the Window State.
     */
    public void addRecord(final ChannelRecord record) {
        records.add(record);
    }

    /**
     * Removes a ChannelRecord from the list of records associated with the Window State.
     */
    public void removeRecord(final ChannelRecord record) {
        records.remove(record);
    }

    /**
     * Gets the number of records in the internal list
     */
    public int getRecordCount() { return records.size(); }

    /**
     * Gets a ChannelRecord from the internal list at the specified index.
     */
    public ChannelRecord getRecord(int index) { return (ChannelRecord)records.get(index); }

    /**
     * Gets a ChannelRecord from the internal list with the specified Id.
     *
     */
    public ChannelRecord findRecord(final long id)
    {
        ChannelRecord record;
        for (int i = 0; i < records.size(); i++) {
            record = (ChannelRecord)records.get(i);

            if (record.getId() == id) {
                return record;
            }
        }
        return null;
    }



}

// End ChannelWindowState.java
