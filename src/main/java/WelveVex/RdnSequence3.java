package WelveVex;

/**
 * RDNSequence ::= SEQUENCE OF RelativeDistinguishedName
 * Note: tag = 0x31
 */
class RdnSequence3 extends ChainedParser {
	/** Creates a new instance of RdnSequence3 class. */
	public RdnSequence3() {
		super();
		// 49 is 0x31, the tag for a set, as the class comment states.
		this.tag = 49;
	}

	/** Writes the encoded sequence to the given output. */
	@Override
	public void writeTo(AsnOutput oe) throws SqlException {
		// Children are encoded into a separate buffer first, so the tag and length can wrap their
		// full content.
		AsnOutput oe2 = new AsnOutput();
		for (int i = 0; i < this.children.size(); ++i) {
			if (!(this.children.get(i) instanceof SequenceEncoder)) {
				// Any child that is not a SequenceEncoder stops encoding with error code 222.
				throw new SqlException(222, "Type validation error in RDNSequence.");
			}
			
			SequenceEncoder rdn = (SequenceEncoder) this.children.get(i);
			rdn.writeTo(oe2);
		}
		oe2.wrapWithTag(this.tag);
		oe.write(oe2.toByteArray());
	}

	/** Creates rdn instance. */
	@Override
	protected BerDecoder createChild() {
		return new SequenceEncoder();
	}
}
