/*
 * Decodes a packet whose string sits three BER levels below its own content and reads that
 * innermost data as ISO-8859-1 text.
 */
package WelveVex;

class StringValuePacket extends BerDecoder {

	public String value="";

	public StringValuePacket(){
		super();
		tag = 48; 
	}

	@Override
	protected int parseContent(byte[] bufData, int startIndex){
		int ret = super.parseContent(bufData, startIndex);

		// Each decoder, with strict tag checking off, unwraps the data of the level above. The
		// returned position comes from the outer parse alone.
		BerDecoder der1 = new BerDecoder();
		der1.setStrictTag(false);
		der1.decode(data);
		
		BerDecoder der2 = new BerDecoder();
		der2.setStrictTag(false);
		der2.decode(der1.data);
		
		BerDecoder der3 = new BerDecoder();
		der3.setStrictTag(false);
		der3.decode(der2.data);
	
		byte[] b = der3.data;

		String enc = "ISO-8859-1";
		try {
			value = new String(b, enc);
		} catch (Exception e) {
			value = "";
		}

		return ret;
	}
}
