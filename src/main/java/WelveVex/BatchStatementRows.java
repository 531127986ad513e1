/*
 * Records batch entries and later turns each one into a packet. process stores the statement's SQL
 * text when no parameters are bound, and otherwise stores a flattened copy of the parameter values
 * and lengths; count is incremented in both cases. fetchRowAt writes the entry at the given index
 * into the shared output stream.
 */
package WelveVex;

import java.util.ArrayList;

/**
 * collects batched statements or parameter rows and builds one packet per entry
 */
final class BatchStatementRows extends ProcessingContext
{
    private ArrayList<Object[]> batchRows = null;
    private ArrayList<String> batchStatements = null;
    private MysqlPacketBuilder buffer;
    
    public BatchStatementRows(StatementImpl context, ParsedStatement statement)
    {
        super(context, statement);
    }

    @Override
    public void process(ParamList params) throws Exception
    {
        if(params == null || params.size() <= 0)
        {
            if(batchStatements == null) batchStatements = new ArrayList<String>();
            batchStatements.add(context.getSql());
            count ++;
        }
        else
        {
            if(batchRows == null) batchRows = new ArrayList<Object[]>();
            // Values and lengths are interleaved, so parameters a and b give [valueA, lengthA,
            // valueB, lengthB].
            Object[] params2 = new Object[params.size() * 2];
            for(int index=0, len=params.size(); index < len; index ++)
            {
                ColumnValue param = params.get(index);
                params2[index*2] = param.getValue();
                params2[index*2 + 1] = param.getLength();
            }
            batchRows.add(params2);
            count ++;
        }
    }

    public OutputStream2 fetchRowAt(int index) throws Exception
    {
        // The same stream object is returned on every call, so callers must read it before
        // fetching the next index.
        output.reset();
        if(batchStatements != null)
        {
            if(buffer == null) buffer = new MysqlPacketBuilder();
            buffer.reset();
            // Each statement entry sends the SQL stored at its index.
            PacketUtils.writeQuery(batchStatements.get(index), context.getConnection().getSession().getCharset(), buffer);
            output.writeBytes(buffer.buildPacket((byte)0));
        }
        else
        {
            // executeAndGetKeys runs only on the first parameter-row fetch, and its result must be
            // an IndexedResult.
            if(writer == null) writer = context.executeAndGetKeys();
            BaseCodec.writeRow(output, ((IndexedResult)writer).getIndex(), context.getConnection().getSession().getCharset().getName(), batchRows.get(index));
            byte[] bytes = output.toByteArray();
            // The encoded row is copied out before the reset so that the framed packet can reuse
            // the same stream.
            output.reset();
            output.writeBytes(BaseCodec.buildPacket(bytes, (byte)0));
        }
        return output;
    }
}
