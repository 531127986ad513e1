/*
 * Encodes a DER SEQUENCE (tag 0x30) of RdnSequence3 children. Children are written into a separate
 * buffer first, so the wrapping tag can carry their total length.
 */
package WelveVex;

class RdnSequence extends ChainedParser{
	public RdnSequence(){
		tag = 0x30;
	}
	
	@Override
	public void writeTo(AsnOutput output) throws ApiException{
		AsnOutput writer = new AsnOutput();
		
		for (int i = 0; i < children.size(); i++){
			// Any child of another type aborts encoding with error 222.
			if (!(children.get(i) instanceof RdnSequence3))
				throw new ApiException(222, "Type validation error in RDNSequence.");
			((RdnSequence3)children.get(i)).writeTo(writer);
		}
		
		writer.wrapWithTag(tag);
		output.writeBytes(writer.getEncoded());
	}
	
	@Override
	protected BerDecoder createChild(){
		return new RdnSequence3();
	}
}
