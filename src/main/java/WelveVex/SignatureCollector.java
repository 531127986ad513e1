/*
 * Collects the XML Signature elements of a document as text. findSignatureElements clears its
 * state and the caller's list, calls flushPending between recordRange(0, 0) and recordRange(100,
 * 0), then copies the collected elements into that list. Each emitEvent call advances progress. A
 * Signature start tag is rebuilt by normalizeElement with the namespace declarations in scope.
 * Text up to the matching end tag is appended to the shared buffer, and the end tag stores the
 * buffer as one element.
 */
package WelveVex;

class SignatureCollector extends XmlCipherBase {
    private StringList signatureElements = new StringList();

    private TextBuffer buffer = new TextBuffer();

    private boolean inSignature;

    public SignatureCollector() {
        super(null, new Object());
    }

    public void findSignatureElements(StringList elements) {
        notifyInfo("Finding all signature elements.");
        this.buffer.clear();
        this.signatureElements.clear();
        this.inSignature = false;
        elements.clear();
        recordRange(0, 0);
        flushPending();
        recordRange(100, 0);
        notifyInfo(formatIndex("{0} signature elements found.", this.signatureElements.size()));
        for (int i = 0; i < this.signatureElements.size(); i++) {
            elements.add(this.signatureElements.get(i));
            logDebug(formatIndex("Signarue {0}:", i));
            logDebug(this.signatureElements.get(i));
        }
        notifyInfo("Finished finding signature elements.");
    }

    @Override
    protected void emitEvent(int type, String text, String name, String urn, String namespace) {
        // Every event first advances the progress counter by the UTF-8 byte length of its text,
        // whether or not it is captured.
        advanceAndRecord((long) (TextCodec.stringToUtf8Bytes(text)).length, 0);
        // A type 2 event for Signature in the XML Signature namespace completes the buffer with
        // its own text, stores it as one element and clears the buffer.
        if (type == 2 && matchesNamespace(urn, "Signature", "http://www.w3.org/2000/09/xmldsig#")) {
            this.inSignature = false;
            this.buffer.append(text);
            this.signatureElements.add(this.buffer.getText());
            this.buffer.clear();
        } else {
            // While capturing, every other event's text is copied as it is; only the opening
            // Signature tag is rebuilt.
            if (this.inSignature) {
                this.buffer.append(text);
                return;
            }
            if (type == 1 && matchesNamespace(urn, "Signature", "http://www.w3.org/2000/09/xmldsig#")) {
                this.inSignature = true;
                TextBuffer builder = new TextBuffer();
                logDebug("Found Signature element, starting to normalize");
                // The start tag's own text is not appended; the rebuilt tag takes its place, so
                // the stored element carries namespace declarations inherited from ancestors.
                normalizeElement(urn, builder);
                this.buffer.append(builder.getText());
                logDebug("Normalize succeeded.");
                logDebug(formatOne("Signature value with ancestor namespace: {0}", builder.getText()));
            }
        }
    }

    /**
     * Builds '<', the element argument, attributes and '>' in three groups: the scope's aliases
     * with their resolved values, the applied namespaces with their matchElement results, then the
     * scope's names with their resolved values. An entry that does not resolve gets an empty
     * value.
     */
    private void normalizeElement(String element, TextBuffer out) {
        StringList aliasNames = new StringList();
        StringList aliasUrns = new StringList();
        StringList arrayList = new StringList();
        StringList urns = new StringList();
        StringList uris = new StringList();
        StringList names = new StringList();
        NamespaceFrame aliases = currentScope();
        aliases.copyNames(aliasNames);
        aliases.copyAliases(arrayList);
        applyNamespaces(uris);
        for (int i = 0; i < uris.size(); i++)
            names.add(matchElement(uris.get(i), false));
        TextBuffer sb = new TextBuffer();
        for (int j = 0; j < aliasNames.size(); j++) {
            sb.clear();
            if (aliases.resolveName(aliasNames.get(j), sb)) {
                aliasUrns.add(sb.getText());
            } else {
                aliasUrns.add("");
            }
        }
        for (int k = 0; k < arrayList.size(); k++) {
            sb.clear();
            if (aliases.resolveAlias(arrayList.get(k), sb)) {
                urns.add(sb.getText());
            } else {
                urns.add("");
            }
        }
        out.append("<");
        out.append(element);
        appendAttributes(arrayList, urns, out);
        appendAttributes(uris, names, out);
        appendAttributes(aliasNames, aliasUrns, out);
        out.append(">");
    }

    private void appendAttributes(StringList keys, StringList values, TextBuffer out) {
        for (int i = 0; i < keys.size(); i++) {
            // Keys and values are index-aligned lists, and a key for which matches(key, "") holds
            // writes no attribute.
            if (!matches(keys.get(i), "")) {
                out.append(" ");
                out.append(keys.get(i));
                out.append("=\"");
                out.append(values.get(i));
                out.append("\"");
            }
        }
    }
}
