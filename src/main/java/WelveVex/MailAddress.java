/*
 * Holds one mail recipient: a display name, an address, a label and an integer type. The shorter
 * constructors fill the unused text fields with empty strings and the type with zero. Equality and
 * hashing read only the address and the type, so two entries that differ only in name or label
 * compare equal.
 */
package WelveVex;

public class MailAddress extends AbstractOptions {

	// Instance Data
	private String name;
	private String address;
	private String label;
	private int type;

	public MailAddress()
	{
		this("", "", "", 0);
	}
	
	public MailAddress(String address)
	{
		this("", address, "", 0);	
	}
	
	public MailAddress(String address, int type)
	{
		this("", address, "", type);
	}
	
	public MailAddress(String name, String address, String label, int type)
	{
		super();
		
		this.name = name;
		this.address = address;
		this.label = label;
		this.type = type;
	}
	
	public String getName() {
		return name;
	}
	
	public String getAddress() {
		return address;
	}
	
	public String getLabel() {
		return label;
	}
	
	public int getType() {
		return type;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setAddress(String address) {
		this.address = address;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	/**
	 * With a non-empty name the result quotes the name and puts the address in angle brackets, so
	 * name N and address A give "N" <A>. With an empty name the result is the bare address.
	 */
	public String toDisplayString() {
		if (this.name.length() > 0)
			return "\"" + name + "\" <" + address + ">";
		else
			return address;
	}
	
	@Override
	public boolean equals(Object obj) {
		
		// The address comparison uses String.equals, so it is case-sensitive. Name and label are
		// ignored, which matches hashCode.
		if (obj instanceof MailAddress) {
			MailAddress other = (MailAddress) obj;
			
			return (address.equals(other.getAddress()) && type == other.getType());
		}
		
		return false;
	}

	@Override
	public int hashCode() {
		// The hash code is built from address and type, the same fields used by equals.
		return 31 * (address == null ? 0 : address.hashCode()) + type;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
}
