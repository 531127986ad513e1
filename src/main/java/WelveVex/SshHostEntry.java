package WelveVex;

/**
 * Four text fields: a host entry of ClientConfig (alias, host, user and key, in the order the
 * fields are written).
 */
class SshHostEntry {
	private String firstField = "";
	private String secondField = "";
	private String thirdField = "";
	private String lastField = "";

	public SshHostEntry() {
	}

	public SshHostEntry(String first, String second, String third, String last) {
		setFirstField(first);
		setSecondField(second);
		setThirdField(third);
		setLastField(last);
	}

	public String getFirstField() {
		return firstField;
	}

	public void setFirstField(String value) {
		firstField = value == null ? "" : value;
	}

	public String getSecondField() {
		return secondField;
	}

	public void setSecondField(String value) {
		secondField = value == null ? "" : value;
	}

	public String getThirdField() {
		return thirdField;
	}

	public void setThirdField(String value) {
		thirdField = value == null ? "" : value;
	}

	public String getLastField() {
		return lastField;
	}

	public void setLastField(String value) {
		lastField = value == null ? "" : value;
	}
}
