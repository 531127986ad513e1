/*
 * Decodes a DER structure whose outer sequence holds a body first and a bit string third, which is
 * kept as signature. The body's children are read in order through a running index n. Optional
 * elements are recognised by their ASN.1 tag before n advances, and parse fills the public fields
 * as it goes.
 */
package WelveVex;

import java.util.Vector;

	class ParsedEntry {
		public int version;
		public String name;
		public String collation;
		public String schema;
		public String alias;

		public Vector values = new Vector();
		public Vector names = new Vector();
		public byte[] header;
		public byte[] signature;

	public void  parse(byte[] x) throws ProviderException {
		AsnOutput outerSeq = new AsnOutput(x);

		outerSeq.decode();

		AsnOutput rootSeq = outerSeq.getChild(0);

		// Keeps the body's encoding whole, before any of its fields are read.
		header = rootSeq.getEncoded(); // store header

		int n = 0; // optional version tag

		// Tag 2 is an ASN.1 INTEGER; when it is absent, n stays 0 and version keeps its default of
		// 0.
		if (rootSeq.getChild(n).getTag() == 2)
			version = rootSeq.getChild(n++).getInt(0);

		AlgorithmIdentifierDecoder serial = new AlgorithmIdentifierDecoder();

		serial.decode(rootSeq.getChild(n++).getEncoded());

		name = serial.oidReader.oid;

		RdnSequence ds = new RdnSequence();

		ds.decode(rootSeq.getChild(n++).getEncoded());

		collation = CertificateUtil.formatName(ds);

		UtcTime notBefore = new UtcTime();

		notBefore.decode(rootSeq.getChild(n++).getEncoded());

		schema = notBefore.getTime();

		// Tag 23 is UTCTime; this second time is optional, so alias stays null when the next
		// element has another tag.
		if (rootSeq.getChild(n).getTag() == 23) {
			UtcTime notAfter = new UtcTime();

			notAfter.decode(rootSeq.getChild(n++).getEncoded());

			alias = notAfter.getTime();
		}

		// Tag 48 is a SEQUENCE; each child adds its first element's content to values and the time
		// from its second element to names, so both vectors stay index-aligned.
		if (rootSeq.getChild(n).getTag() == 48) {
			AsnOutput valueSet = rootSeq.getChild(n++);
			for (int i = 0; i < valueSet.getChildCount(); i++) {
				AsnOutput valueSequence = valueSet.getChild(i);

				byte[] value = valueSequence.getChild(0).getContent(0);

				values.add(value);

				UtcTime date = new UtcTime(StringUtils2
						.bytesToString(valueSequence.getChild(1).getContent(0)));

				names.add(date.getTime());

				if(valueSequence.getChildCount()>2)
					valueSequence.getChild(2).getContent(0);
			}
		}

		if (rootSeq.getChild(n).getTag() == 160)
			rootSeq.getChild(n++).getContent(0);
		outerSeq.getChild(1).getContent(0);

		signature = outerSeq.getChild(2).getBitString();
	}
}
