/*
 * Holds the revocation-reason subpacket: a one-byte code followed by text. Getters call
 * parseIfReady first, so a parsed body fills the fields lazily. Setters call resetBody only when
 * the value really changes. writeContent and parseContent use the same layout.
 */
package WelveVex;

class RevocationReasonPacket extends PgpPacket
{
	private int code;
	private TextBuffer reason = new TextBuffer();

	public RevocationReasonPacket()
	{
		this.setSubpacketType(29, false);
		this.code = 0;
	}

	public int getCode()
	{
		this.parseIfReady();
		return this.code;
	}

	/**
	 * Sets the revocation reason code.
	 */
	public void setCode(int value)
	{
		if (this.code != value)
		{
			this.code = value;
			this.resetBody();
		}
	}

	public String getReason()
	{
		this.parseIfReady();
		return this.reason.getString();
	}

	/**
	 * Sets the revocation reason text.
	 */
	public void setReason(String value)
	{
		if (!this.reason.contentEquals(value))
		{
			this.reason.setString(value);
			this.resetBody();
		}
	}

	@Override
	protected void writeContent(TextBuffer buffer)
		throws SqlException
	{
		// The code takes exactly one unsigned byte, and the reason text follows it.
		this.writeUnsigned(buffer, this.code, 1);
		this.writeString(buffer, this.reason.getString());
	}

	@Override
	protected void parseContent()
		throws SqlException
	{
		this.code = this.readUnsigned(1);
		// Cleared first so that no earlier text stays in front of the parsed reason.
		this.reason.clear();
		this.readBytesInto(this.reason, -1);
	}

	@Override
	public String toString()
	{
		// Called only for its effect on output; its return value is discarded.
		super.toString();

		this.output.append("\r\n\t\t\tCode: ");
		// Uses the getter, not the field, so a pending body is parsed before printing.
		this.output.append(this.getCode());

		this.output.append("\r\n\t\t\tReason: ");
		this.output.append(this.getReason());

		return(this.output.getString());
	}
}
