/*
 * Encodes an authentication response as one BER sequence: a nested sequence holding the user name,
 * then the scramble bytes. The encoded bytes are written to the given output.
 */
package WelveVex;

class AuthResponsePacket extends BerDecoder {

	String user;
	byte[] scramble;
	
	public AuthResponsePacket(){
		super();
		tag = 48; 
	}
	
	@Override
	public void writeTo(AsnOutput out) throws SqlException {
		AsnOutput req = new AsnOutput();
		req.beginSequence();
		
		req.beginSequence();
		req.writeString(user);
		req.endSequence();
		req.writeBytes(scramble, 3);
		req.endSequence();
		out.write(req.toBytes());
	}

}
