/*
 * Carries one stream-count limit, serialized as the frame type 0x12 followed by the count, both as
 * variable-length integers.
 */
package MelroLor;

/** A MAX_STREAMS frame. */
class MaxStreamsFrame extends QuicFrame {
    public long maxStreams;

    public MaxStreamsFrame() {
        this.type = 0x12;
    }

    @Override
    public void read(FrameBuffer r) {
        // Reads only the count, so the buffer must already be past the type.
        this.maxStreams = r.readVarLong();
    }

    @Override
    public void write(FrameBuffer w) {
        w.writeVarInt(this.type);
        w.writeVarLong(this.maxStreams);
    }

    @Override
    public String toString() {
        return "MAX_STREAMS: (MaxStreams: " + maxStreams + ")";
    }
}
