package WelveVex;

import java.util.Vector;

/**
 * Holds the child elements of an ASN.1 SEQUENCE (tag 0x30): parseContent reads Asn1Certificate
 * children until the buffer ends, and writeTo encodes every child into one buffer and wraps it
 * with the tag.
 */
class DerSequence extends BerDecoder {
	Vector elements = new Vector();
	
	public DerSequence() {
		this.tag = 0x30;
	}
	
	@Override
	protected int parseContent(byte[] buffer, int pos) {
		while(pos < buffer.length) {
			Asn1Certificate ae = new Asn1Certificate();
			pos = ae.parse(buffer, pos);
			elements.add(ae);
		}
		return skipEnd(buffer, pos);
	}
	
	@Override
	public void writeTo(AsnOutput w) throws ApiException {
		AsnOutput childWriter = new AsnOutput();
		
		for (int i=0; i < elements.size(); i++) {
			Asn1Certificate ae = (Asn1Certificate)elements.get(i);
			ae.writeTo(childWriter);
		}
		
		childWriter.encapsulate(tag);
		w.write(childWriter.toByteArray());
	}

}
