package WelveVex;

/**
 * Turns one DOUBLE column value into an object. In text mode the bytes are decoded with the given
 * encoding; in binary mode they are read as a little-endian double.
 */
class ColumnValueReader implements ValueReader {

	private final ValueConverter2 converter;
	private final ValueConverter2 binaryConverter;
	private final ColumnInfo2 column;
	private final String encoding;

	private String value;
	private boolean eof;
	private boolean binary;

	public ColumnValueReader(String encoding, ColumnInfo2 column, ValueConverter2 converter, ValueConverter2 binaryConverter) {
		this.encoding = encoding;
		this.column = column;
		this.converter = converter;
		this.binaryConverter = binaryConverter;
	}

	@Override
	public Object getValue(int columnType) throws Exception {
		if (eof)
			return null;

		// Generic object requests get the column's own type.
		if (columnType == 2000 || columnType == -99)
			columnType = 8;

		if (binary) {
			return binaryConverter.convertValue(value, columnType, this.column.getScale());
		} else {
			return converter.convertValue(value, columnType, this.column.getScale());
		}
	}

	@Override
	public void reset() {
		value = null;
		eof = false;
	}

	@Override
	public void setBytes(byte[] b, int offset, int len) throws Exception {
		// A negative length marks SQL NULL; getValue then returns null until reset.
		if (len < 0) {
			eof = true;
		} else {
			if (binary)
				value = "" + Double.longBitsToDouble(BinaryReader.longLittleEndianAt(b, offset));
			else
				value = new String(b, offset, len, encoding);
		}
	}

	public void setBinary(boolean binary) {
		this.binary = binary;
	}
}
