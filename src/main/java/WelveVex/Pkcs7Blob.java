/*
 * Loads a PKCS#7 signed-data blob. It parses the bytes, throws code 271 unless the content is
 * signed data, and copies and validates the certificates. It then stores the raw bytes and wraps
 * the first certificate as signerInfo, which is null when there are no certificates.
 */
package WelveVex;

import java.util.Vector;

class Pkcs7Blob
{
	public Vector certificates = new Vector();
	public byte[] blob = Constants.EMPTY_BYTES;
	public EncodedKeyHolder signerInfo = null;
	
	public void load(byte[] data)
	{
		CmsParser parser = new CmsParser();
		parser.parse(data);
		if (!(parser.content.child instanceof CmsSignedData)) {
			throw new ApiException(271, "Blob is not a correct PKCS7 structure.");
		}
		CmsSignedData container = (CmsSignedData) parser.content.child;
		for(int i = 0; i < container.certificates.childCount(); i++) {
			certificates.add(container.certificates.childAt(i));
		}
		CertificateValidator.validate(certificates);
		blob = data;
		signerInfo = (certificates.size() == 0) ? null : new EncodedKeyHolder((Asn1Object) certificates.get(0));
	}
}
