package MelroLor;

import java.util.Vector;

/**
 * Named byte chunks.
 */
class NamedByteChunks {

    /**
     * The label associated with the collected chunks.
     */
    public String label = "";

    /**
     * data blocks of the stream collected.
     */
    public Vector<byte[]> chunks = new Vector<byte[]>();

    /**
     * Reads the label and the chunks from a stream.
     * @see #writeTo
     */
    public void readFrom(CompressedStreamReader reader) {
        reader.beginStructure();
        label =
            reader.readString();
        reader.beginList();

        // read over all chunks
        while (reader.hasMore()) {
            // read next chunk, stored as a byte array
            byte[] chunk = reader.readBytes();
            chunks.add(chunk);
        }

        reader.endList();
        reader.endStructure();
    }

    /**
     * Writes the label and the chunks to a writer.
     * @see #readFrom
     */
    public void writeTo(DataWriter writer)
    {
        writer.beginStructure();
        writer.writeString(label);

        writer.beginList();
        // write every chunk
        for (int i = 0; i < chunks.size(); i++)
        {
            writer.writeBytes(chunks.get(i));
        }

        writer.endList();
        writer.endStructure();
    }

    @Override
    public String toString() {
        return label;
    }
}
