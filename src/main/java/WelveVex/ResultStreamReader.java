/*
 * Takes one column value's bytes through setBytes and converts them in getValue. Text mode decodes
 * the bytes in the given encoding; binary mode reads a little-endian float and turns it into its
 * string form. A negative length marks end of data, and getValue then returns null until reset.
 */
package WelveVex;

class ResultStreamReader implements ValueReader {

	private final ValueConverter2 fetchFromBinary;
    private final ValueConverter2 binaryReader;

    private final ColumnInfo2 connectionMeta;
	private final String encoding;

	private String value;
	private boolean eof;
	private boolean binary;

	public ResultStreamReader(String encoding, ColumnInfo2 connectionMeta, ValueConverter2 fetchFromBinary, ValueConverter2 binaryReader) {
		this.encoding = encoding;
		this.connectionMeta = connectionMeta;
		this.fetchFromBinary = fetchFromBinary;
        this.binaryReader = binaryReader;
    }

	@Override
	public Object getValue(int columnType) throws Exception {
		// Types 2000 and -99 are converted as type 6, using the column's conversion options.
		if (eof)
			return null;

		// Normalize column type.
		if (columnType == 2000 || columnType == -99)
			columnType = 6;

		// Decode the stream value.
		if (binary) {
            return binaryReader.convertValue(value, columnType, this.connectionMeta.getConversionOptions());
        } else {
            return fetchFromBinary.convertValue(value, columnType, this.connectionMeta.getConversionOptions());
        }
	}

	@Override
	public void reset() {
		value = null;
		eof = false;
	}

	@Override
	public void setBytes(byte[] b, int offset, int len) throws Exception {
		if (len < 0) {
			eof = true;
		} else {
			// Binary mode reads the float at offset and ignores len.
			if (binary)
				value = "" + BinaryReader.decodeFloatLittleEndianAt(b, offset);
			else
				value = new String(b, offset, len, encoding);
		}
	}

	public void setBinary(boolean binary) {
		this.binary = binary;
	}
}
