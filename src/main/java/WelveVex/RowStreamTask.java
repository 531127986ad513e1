package WelveVex;

import java.nio.charset.Charset;

final class RowStreamTask extends ResponseTask {

  private final RowSet rowSet;
  private final boolean binaryProtocol;
  private final Logger2 listener;

  private long rowCount;


  public RowStreamTask(Logger2 listener, Channel clock, RowSet rowSet, boolean binaryProtocol) {
    super(clock);

    this.listener = listener;
    this.rowSet = rowSet;
    this.binaryProtocol = binaryProtocol;
    this.rowCount = 0;
  }

  @Override
  public void execute() throws RuntimeException {
   // The row set is closed in every case. A DatabaseException becomes an error packet sent to the
   // client; other exceptions are rethrown.
   try {
     writeRows(rowSet, binaryProtocol, clock.getCharset());   
   } catch(DatabaseException e) {
     if(listener != null) {
       listener.log(0, clock.getConnectionId(), StringUtil2.describe(e));
     }
     new ErrorResponseTask(clock, 
       SqlErrorCode.UNKNOWN_COMMAND.withDescription(ErrorCodeException.messageOf(e)))
       .execute();
     return;
     
   } catch (Exception e) {
      throw new RuntimeException(
          ErrorCodeException.messageOf(e), e);
    } finally {
      rowSet.close();
    }
  }

  /**
   * Sends the field count, the column definitions, an EOF, the rows, an error packet if a row
   * failed, or else a final EOF. Each packet uses the next sequence id.
   */
  protected void writeRows( RowSet rowSet,  boolean binaryProtocol,
      Charset characterSet) throws Exception {
      
    Exception exceptionDuringResultTransfer = null;   
   
    ByteSink out = clock.getOutput();
    ByteArrayBuffer buffer = new ByteArrayBuffer();
    
    /*
     * Row set metadata
     */
    
    // write the field count:
    byte[] bytes = MysqlPacketCodec.fieldCountPacket(buffer, 
        clock.nextSequenceId(), rowSet.getColumnCount());
    out.write(bytes, 0, bytes.length);
    buffer.reset();

    MysqlPacketCodec.Context context = new MysqlPacketCodec.Context(characterSet);

    for (int i = 0; i < rowSet.getColumnCount(); i++) {
      FieldDescriptor field = rowSet.getColumn(i);
      
      String alias = rowSet.getName();
      // For a closed row set the alias is taken from the cursor column at this index, not from the
      // row set name.
      if(rowSet.isClosed()) {
        alias = rowSet.getCursor().getColumns()[i].getAlias();
      }
      

      bytes = MysqlPacketCodec.columnDefinitionPacket(buffer, clock.nextSequenceId(), 
         field, alias, false, characterSet);
      out .write(bytes, 0, bytes.length);
      buffer.reset();
    }

    bytes = MysqlPacketCodec.eofPacket(buffer, clock.nextSequenceId(), 0, 0, binaryProtocol);

    out.write(bytes, 0, bytes.length);
    buffer.reset();

    int maxAllowedPacket = (int) clock.getSettings().localStore.getLongVariable(ServerVariables.maxAllowedPacket, MysqlPacketCodec.defaultMaxAllowedPacket);
    MysqlPacketOutputStream rowWriter = new MysqlPacketOutputStream(maxAllowedPacket, clock);

    // write the rows
    if(rowSet.isStreaming()) {
      // Streaming stops when the channel closes or the rows run out. A failing row stops the loop
      // but still flushes what was buffered.
      while (clock.isOpen() && rowSet.next()) {
        rowWriter.startPacket(clock.nextSequenceId());

        try {
          MysqlPacketCodec.writeStreamedRow(rowWriter, rowSet, -1, characterSet, context);
        } catch (Exception e) {
          if (listener != null) {
            listener.log(0, clock.getConnectionId(), StringUtil2.describe(e));
          }
          exceptionDuringResultTransfer = e;
          break;
          
        } finally {
          out .write(rowWriter.getBuffer(), 0, rowWriter.getSize());
          rowWriter.reset();
          // The count also includes a row whose write failed.
          rowCount ++;
        }
      }
    } else {
      // non streaming...
      
      for(int i=0;i<rowSet.getRowCount();++i) {
        rowWriter.startPacket(clock.nextSequenceId());

        MysqlPacketCodec.writeRow(rowWriter, rowSet, i, characterSet);
        
        out.write(rowWriter.getBuffer(), 0, rowWriter.getSize());
        rowWriter.reset();
      }
      rowCount = rowSet.getRowCount();
    }
       
    
    // If a row failed, the error packet ends the result in place of the closing EOF.
    if(exceptionDuringResultTransfer != null) {

      bytes = MysqlPacketCodec.errorPacket(clock.nextSequenceId(), 
          new SqlErrorCode(1049, "42000", StringUtil2.describe(exceptionDuringResultTransfer)), 
          clock.getCharset());
      
      out.write(bytes, 0, bytes.length);
      return;
    }
    //finalize the exchange with an EOF
    bytes = MysqlPacketCodec.eofPacket(buffer, clock.nextSequenceId(), 0, 0, binaryProtocol);
    out.write(bytes, 0, bytes.length);
  
  }
  
  @Override
  public long getRowCount() {
    return rowCount;
  }
}
