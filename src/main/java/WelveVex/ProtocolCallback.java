package WelveVex;

/**
 * Callback object for protocol events
 */
public interface ProtocolCallback
{
	/**
	 * Set array value
	 */
	public void setBooleanArrayParam(String path, int id, boolean[] value);
	/**
	 * Set string attribute
	 */
	public void setStringParam(String path, int id, String value);
	/**
	 * Set string attribute
	 */
	public void setStringValue(String path, int id, String value);
	/**
	 * Set binary attribute
	 */
	public void setBinaryValue(String path, String id, byte[] value);
	/**
	 * Set name
	 */
	public void setNameValue(String path, String id);
	/**
	 * Clear attribute's value
	 */
	public void clearValue(String path, String id);
	/**
	 * Set object
	 */
	public void setComplexValue(String path, String id, String value, byte[] data, boolean[] flags);
	/**
	 * Set object
	 */
	public void setComplexValueAlt(String path, String id, String value, byte[] data, boolean[] flags);
	/**
	 * Set object
	 */
	public void setKeyedBytes(String path, String key, String value, byte[] data);
	/**
	 * Set op code to remove
	 */
	public void removeValue(String path, String id);
	/**
	 * Set opcode to disable
	 */
	public void resetValue(String path, String id);
	/**
	 * Set opcode with flags
	 */
	public void setFlagValue(String path, String opCode, boolean[] flagCodes);
	/**
	 * Set opcode to marker
	 */
	public void markValue(String path, String opCode);
	/**
	 * Set type value
	 */
	public void setTypedValue(String path, int id, String className, String value);
	/**
	 * Set full entry
	 */
	public void setFullEntry(String path, String opCode, String moduleName, String methodName,
		String inputFields, boolean[] outputFields, boolean[] variantFields, String[] groupFields, String chainRule);
}
