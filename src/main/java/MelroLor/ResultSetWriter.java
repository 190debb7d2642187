/*
 * Sends a result set to a client as MySQL protocol packets. It sends a header with the column
 * count, one column definition per column, an EOF, one packet per row, then a closing EOF. If a
 * streamed row fails, an ERR packet replaces the closing EOF. Each packet takes the session's next
 * packet number in send order. write drives writeRows, turns an OlapException into a listener
 * notification plus an ERR packet, wraps other exceptions, and closes the results in every case.
 */
package MelroLor;

import java.nio.charset.Charset;

final class ResultSetWriter extends PacketWriter
{
    private final ResultSource         results;
    private final boolean              clientAcceptsMetaData;
    private final ErrorListener        listener;    
    /**
     * Rows sent so far. For streamed results, only rows written in full are counted.
     */
    private long                       numRows;
    
    public ResultSetWriter(ErrorListener listener, ClientSession packetStream, 
                                ResultSource rs, boolean clientAcceptsMetaData)
    {
        super(packetStream);

        this.listener = listener;
        this.results = rs;
        this.clientAcceptsMetaData = clientAcceptsMetaData;
        this.numRows = 0;
    }

    //------------------------------------------------------------------------
    @Override
    public void write() throws RuntimeException
    {
        try
        {
            writeRows(results,  clientAcceptsMetaData, session.getCharset());
        }
        catch (OlapException ex)
        {
        	// The listener is told first, then the client gets an ERR packet, so the failure
        	// reaches the client as a protocol error.
        	if( listener != null )
        	{
        		listener.onError(0, session.getSessionId(), StringUtils.getErrorMessage(ex));
        	}
            // send error to stream
            new ErrorPacketWriter(session, SqlError.GENERIC.withMessage(StringUtils.getErrorMessage(ex))).write();
        }
        catch (Exception ex)
        {
            // Other failures are rethrown unchecked with the original as cause.
            throw new RuntimeException(StringUtils.getErrorMessage(ex),ex);
        }
        finally
        {
            // Closing in finally releases the results whether writing succeeded or threw.
            results.close();
        }
    }
    
    //------------------------------------------------------------------------
    // Generates and writes resultset header, data, EOF packets to the client.
    // @param results - resultset values
    // @param clientAcceptsMetaData - whether or not client handles metadata
    //------------------------------------------------------------------------
    protected void writeRows(ResultSource results, boolean clientAcceptsMetaData, Charset charset) throws Exception
    {
        Exception rowError = null;
        PacketOutput out     = session.getOutput();
        PacketBuffer streamBuf = new PacketBuffer();
        byte[]             mysqlHeaderBuf;
        byte[]             dataBuf;
        
        // first write header packet
        mysqlHeaderBuf = MySqlPackets.buildResultHeader(streamBuf,
                                        session.nextPacketNumber(),
                                        results.getColumnCount(),
                                        null);
        out.write( mysqlHeaderBuf, 0, mysqlHeaderBuf.length );
        // streamBuf is reused for the header, each column and the EOF packets, so it is reset
        // after every write.
        streamBuf.reset();
        
        // then, columns as data
        MySqlPackets.EncodingInfo encInfo = new MySqlPackets.EncodingInfo(charset);

        for (int i=0; i<results.getColumnCount(); i++)
        {
            ColumnInfo ci = results.getColumn(i);
            // Every column gets the default name unless the results carry metadata; then the label
            // at the same index is used.
            String colName = results.getDefaultColumnName();
            
            if( results.hasMetadata() )
            {
                colName = results.getMetadata().getColumns()[i].getLabel();
            }
    
            // Send column info to stream; charset encoding disabled.
            dataBuf = MySqlPackets.buildColumnDefinition(streamBuf,
                                        session.nextPacketNumber(),
                                        ci,
                                        colName,
                                        false,
                                        charset);
            
            out.write( dataBuf, 0, dataBuf.length );
            streamBuf.reset();
        } // end: for-loop
    
        // Now write EOF columnInfo packet.
        dataBuf = MySqlPackets.buildEof(streamBuf, session.nextPacketNumber(), 
                      0, 0, clientAcceptsMetaData); 
        
        out.write( dataBuf, 0, dataBuf.length );
        streamBuf.reset();
        
        // The row buffer's starting size comes from server settings, with the packet default as
        // fallback.
        int initBufSize = session.getServer().settings.getInt(Setting.PACKET_BUFFER_SIZE, MySqlPackets.DEFAULT_BUFFER_SIZE);
    	RowPacketStream packetStream = new RowPacketStream(initBufSize, session);
    	
        // Now write results of query to client
        if( results.isStreaming() )
        {
            // Rows are pulled one at a time with no known count, and reading stops early once the
            // client disconnects.
            while( session.isConnected() && results.next() )
            {
                // The row packet starts with a peeked number, and the number is consumed only
                // after the row is built. A failed row therefore uses no number, and the ERR
                // packet reuses it. For example, if the next number is 7 and the row fails, the
                // ERR packet goes out as 7.
                packetStream.begin( session.peekPacketNumber() );
                
                try
                {
                	MySqlPackets.writeStreamedRow(packetStream, results, -1, charset, encInfo );
                }
                catch(Exception e)
                {
                	if( listener != null )
                	{
                		listener.onError(0, session.getSessionId(), StringUtils.getErrorMessage(e));
                	}
                	// The first failing row ends the loop. Rows already sent stay sent.
                	rowError = e;
                	break;
                }
                // a row is sent and counted only when it is written whole
                {
                    session.nextPacketNumber();
                	out.write( packetStream.getBytes(), 0, packetStream.getLength() );
                    packetStream.reset();
    
                    numRows++;
                }
            }
        }
        else
        {
            // Here the row count is known in advance. An exception from writeRow is not caught in
            // this method and reaches write.
            for( int nRow = 0; nRow < results.getRowCount(); nRow++ )
            {
                packetStream.begin( session.peekPacketNumber() );
                
                MySqlPackets.writeRow(packetStream, results, nRow, charset);
                session.nextPacketNumber();
                out.write( packetStream.getBytes(), 0, packetStream.getLength() );
                packetStream.reset();
            }
            
            // Set only after every row has been written.
            numRows = results.getRowCount();
        }
                
        // A failed streamed row is reported with code 1049, SQL state 42000 and the row's error
        // message.
        if (rowError != null)
        {
            // send error to stream
            mysqlHeaderBuf =  MySqlPackets.buildError(session.nextPacketNumber(), 
                          new SqlError(1049, "42000",
                                       StringUtils.getErrorMessage(rowError)), 
                          			  session.getCharset()); 
 
            out.write( mysqlHeaderBuf, 0, mysqlHeaderBuf.length );
            return; // the ERR packet ends the result set
        }
        // Now write EOF columnInfo packet.
        dataBuf = MySqlPackets.buildEof(streamBuf, session.nextPacketNumber(), 
                      0, 0, clientAcceptsMetaData);
        
        // let's just send it
        out.write( dataBuf, 0, dataBuf.length );
    }
    
    //------------------------------------------------------------------------
    @Override
    public long getRowCount()
    {
        return numRows;
    }
    
}
