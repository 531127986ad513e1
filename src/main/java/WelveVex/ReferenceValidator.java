/*
 * Recomputes the digest of each reference in an XmlSignature and checks or accepts the new values.
 * Both public methods work the same way. They store the signature, blank each reference's digest
 * and let the reference write its signed info. Then they call recordRange and flushPending. While
 * that runs, the overridden emitEvent and finishDocument feed raw text to each reference whose
 * isSigned is false. Afterwards the methods inspect the digests left on those references.
 */
package WelveVex;

/**
 * Contains the logic to validate signature digest values.
 */
class ReferenceValidator extends XmlCipherBase {
  /**
   * Set by each public method before any event is handled; emitEvent and finishDocument read its
   * references, so they depend on that order.
   */
  private XmlSignature document;
  /**
   * Holds the stored digests in reference order, so entry i is compared with reference i.
   */
  private StringList digests;

  public ReferenceValidator() {
    super(null, new Object());
    digests = new StringList();
  }

  /**
   * Recomputes the digest values of the references and throws on the first mismatch
   * with the stored values.
   *
   * @param signature the signature containing references with digest values to validate.
   */
  public void verifyDigests(XmlSignature signature, String documentFile, String documentXml) {
    document = signature;
    // Cleared so that earlier calls leave no entries and the indices line up with the current
    // references.
    digests.clear();
    for (int i = 0; i < document.references.size(); i++) {
      SignatureReference si = (SignatureReference)document.references.get(i);
      // The stored value is saved before it is blanked, because the blank digest is then refilled
      // during the processing below.
      digests.add(si.getDigestValue());
      si.setDigestValue("");
      // Passes true here, while calculateDigests passes false.
      si.writeSignedInfo(getSettings(), true, documentFile, documentXml);
    }
    recordRange(0, 0);
    flushPending();
    recordRange(100, 0);
    TextBuffer value = new TextBuffer();
    for (int i = 0; i < document.references.size(); i++) {
      SignatureReference si = (SignatureReference)document.references.get(i);
      // References with isSigned true get no content in emitEvent or finishDocument, so they are
      // not compared.
      if (si.isSigned()) {
        continue;
      }
      value.setText(digests.get(i));
      if (!value.matches(si.getDigestValue())) {
        TextBuffer desc = new TextBuffer();
        // An empty recomputed digest is reported as an element that could not be found, not as a
        // mismatch.
        if (textLength(si.getDigestValue()) == 0) {
          desc.setText("Cannot find XMLElement \"{1}\" with URI \"{0}\".");
          desc.replace("{0}", si.getUri());
          desc.replace("{1}", si.getXmlElement());
        }
        else {
          desc.setText("Failed to match digest value for the reference with URI \"{0}\": Expected \"{1}\" but was \"{2}\".");
          desc.replace("{0}", si.getUri());
          desc.replace("{1}", value.getText());
          desc.replace("{2}", si.getDigestValue());
        }
        // The index is logged before the exception. The first failing reference ends the method,
        // so later references are not checked.
        notifyInfo(formatIndex("Error matching digest {0} value:", i));
        notifyInfo(desc.getText());
        throw new ApiException(603, desc.getText());
      }
    }
  }

  /**
   * Computes new digest values for the references of the specified signature and
   * throws when a reference got no digest value.
   *
   * @param signature the signature to calculate digest values for.
   */
  public void calculateDigests(XmlSignature signature, String documentFile, String documentXml) {
    document = signature;
    for (int i = 0; i < document.references.size(); i++) {
      SignatureReference si = (SignatureReference)document.references.get(i);
      si.setDigestValue("");
      si.writeSignedInfo(getSettings(), false, documentFile, documentXml);
    }
    recordRange(0, 0);
    flushPending();
    recordRange(100, 0);
    // value is never given text, so each check below compares against a fresh TextBuffer. A digest
    // that matches it is treated as an element that could not be found.
    TextBuffer value = new TextBuffer();
    for (int i = 0; i < document.references.size(); i++) {
      SignatureReference si = (SignatureReference)document.references.get(i);
      if (si.isSigned()) {
        continue;
      }
      if (value.matches(si.getDigestValue())) {
        TextBuffer desc = new TextBuffer();
        desc.setText("Failed to calculate digest value: Cannot find XMLElement \"{1}\" with URI \"{0}\".");
        desc.replace("{0}", si.getUri());
        desc.replace("{1}", si.getXmlElement());
        throw new ApiException(603, desc.getText());
      }
    }
  }

  @Override
  protected void emitEvent(int type, String raw, String open, String start, String end) {
    // The UTF-8 byte length of the raw text is recorded before the text is passed to the
    // references.
    long length = (long)StringUtil.stringToUtf8Bytes(raw).length;
    advanceAndRecord(length, 0);
    for (int i = 0; i < document.references.size(); i++) {
      SignatureReference si = (SignatureReference)document.references.get(i);
      if (!si.isSigned()) {
        // The false flag marks ordinary content; finishDocument later sends an empty string with
        // true.
        si.addElement(raw, false);
      }
    }
  }

  @Override
  protected void finishDocument() {
    for (int i = 0; i < document.references.size(); i++) {
      SignatureReference si = (SignatureReference)document.references.get(i);
      if (!si.isSigned()) {
        // Each unsigned reference receives the closing call before the base class finishes the
        // document.
        si.addElement("", true);
      }
    }
    super.finishDocument();
  }
}
