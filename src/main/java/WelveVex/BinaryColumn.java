/*
 * Holds one column's raw bytes and converts them on request. The listed target type codes get the
 * stored byte array itself. Any other code first turns the bytes into text, either as a big endian
 * number or by decoding with the column charset, and then passes that text to the converter.
 */
package WelveVex;

class BinaryColumn implements ValueReader {

	private final ValueConverter2 converter; 
	private final ColumnInfo2 metadata;
	private final String charset; 
	private byte data[]; 
	/**
	 * Set by setBytes when it gets a negative length. It stays set until reset clears it.
	 */
	private boolean overflowed; 

	public BinaryColumn(String charset, ColumnInfo2 info, ValueConverter2 converter) 
	{ 
		this.metadata = info; 
		this.converter = converter;
		this.charset = charset; 
	} 

	@Override
	public Object getValue(int targetType) throws Exception {

		// The overflow check runs before the type switch, so even the byte-array targets get null.
		if (overflowed) 
			return null; 

		switch (targetType) 
		{ 
			case -2:
			case 2000:
			case -99: 
			case -4:
			case -3: 
			{ 
				return data; 
			} 
		} 

		// Provider type 16 is read back as a big endian number instead of
		// being decoded as text.

		String value = ""; 

		if (StringUtil2.textEquals("16", metadata.getAttribute("MySQLProviderType"))) 
		{ 
			// Appending to the empty string turns the long into its decimal text before
			// conversion.
			value += BinaryReader.readLongBigEndianN(data, 0, data.length); 
		} 
		else 
		{ 
			value = new String(data, this.charset); // from bytes to text
		} 

		return converter.convertValue(value, targetType, metadata.getConversionContext()); // other types
	} 

	@Override
	public void reset() 
	{ 
		data = null; 
		overflowed = false; 
	} 

	@Override
	public void setBytes(byte[] data, int offset, int length) 
	{ 
		if (length < 0) 
		{ 
			overflowed = true; 
		} 
		else 
		{ 
			// Copying into a fresh array keeps later writes to the caller's buffer away from the
			// stored value.
			this.data = new byte[length]; 
			System.arraycopy(data, offset, this.data, 0, length); 
		} 
	} 
}
