package MelroLor;

/**
 * Contains data about the next packet to be processed.
 */
final class PacketHeader
{
    /**
     * The packet's type.
     */
    public final byte type;

    /**
     * The packet's length.
     */
    public final int length;

    /**
     * The packet's payload, i.e. the packet minus the packet header.
     */
    public final byte[] payload;

    /**
     * Creates a packet header for the given type and payload.
     */
    public PacketHeader( byte type, byte[] payload)
    {
        this.type = type;
        this.payload = payload;
        length = payload.length;
    }
    
    private PacketHeader(byte type, int length)
    {
        this.type = type;
        this.length = length;
        payload = new byte[0];
    }
    
    //------------------------------------------------------------------------
    public static byte increment( byte value )
    {
        int intVal = value & 0xff;
        return (byte)(intVal + 1);
    }
    
    /**
     * Parses a packet header from the given header bytes.
     * 
     * @param maxPacketLen the largest allowed packet length.
     *
     * @throws	Exception when the packet length is invalid.
     */
    public static PacketHeader parse(byte[] headerData, long maxPacketLen) throws Exception
    {
        int len = BinaryReader.decodeInt24LE(headerData, 0);
        
        // Make sure we haven't read in a buffer with a bad size/header.
        if (len < 0 || len > maxPacketLen)
        {
            throw ErrorFactory.create(new ErrorInfo(Messages.localize("Invalid packet size.")));
        }
      
        int type = BinaryReader.decodeUnsignedByte(headerData, 3);
        return new PacketHeader((byte)type, len + 4);
    }
}
