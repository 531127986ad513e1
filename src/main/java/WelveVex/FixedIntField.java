/*
 * BerDecoder with tag 2 whose writeTo emits its data under that tag.
 */
package WelveVex;

class FixedIntField extends BerDecoder {
	
	public FixedIntField() {
		super();
		this.tag = 2;
	}
	
	public void writeTo(AsnOutput output) throws SqlException {
		output.writeTagged(data, tag);
	}
	
}
