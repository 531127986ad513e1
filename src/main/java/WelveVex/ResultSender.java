/*
 * Sends one statement per process call and counts it: a prepared-execute packet when parameters
 * are given, otherwise the plain SQL text.
 */
package WelveVex;

final class ResultSender extends ProcessingContext {
	public ResultSender(StatementImpl statement, ParsedStatement parsed) {
		super(statement, parsed);
	}

	@Override
	public void process(ParamList params) throws Exception {
		final CharsetSpec charset = context.getConnection().getSession().getCharset();
		byte[] payload = null;
		// DateTimeValue parameters are converted in place first, so the encoder sees formatted
		// values.
		if (params != null && params.size() > 0) {
			for (ColumnValue param : params) {
				Object v = param.getValue();

				if (v instanceof DateTimeValue) {
					DateTimeValue dtv = (DateTimeValue) v;
					v = TimestampFormatter.parseValue(dtv, context.getConnection());

					param.setValue(v);
				}
			}

			// The statement is executed for its indexed handle only once; later calls reuse
			// writer.
			if (writer == null) {
				writer = (IndexedResult) context.executeAndGetKeys();
			}

			final OutputStream2 buffer = new ByteArrayBuffer();

			BaseCodec.writeExecute(buffer, ((IndexedResult) writer).getIndex(), params, charset.getEncoding());

			payload = BaseCodec.wrapPacket(buffer.toByteArray(), (byte) 0x00);
		} else {
			final MysqlPacketBuilder buffer = new MysqlPacketBuilder();

			PacketUtils.writeQuery(context.getSql(), charset, buffer);

			payload = buffer.buildPacket((byte) 0x00);
		}

		output.write(payload);
		count++;
	}

}
