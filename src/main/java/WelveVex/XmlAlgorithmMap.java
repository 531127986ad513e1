/*
 * Translates XML Signature and Encryption algorithm URIs into short engine names and back, through
 * chains of matches() tests that write into a TextBuffer the caller supplies. Mappers differ on
 * unmatched input: some copy the input through, some assign a default, and the rest leave the
 * output buffer as it was, which isSupported relies on. The class also holds string helpers that
 * reuse the private buffer field, so each call replaces that buffer's content. Other methods
 * forward progress and log events to an optional StreamState listener, or copy child values out of
 * another XmlParser.
 */
package WelveVex;

import java.io.File;

/**
 * Converts XML Security algorithm URIs to/from internal engine identifiers.
 */
public class XmlAlgorithmMap extends XmlParser {

    /**
     * Shared work buffer for matchesSequence and for the format, truncate, range and search
     * helpers; each of those calls reassigns it first.
     */
    private TextBuffer buffer = new TextBuffer();
    protected TextBuffer scratch = new TextBuffer();
    protected TextBuffer sourceItem = new TextBuffer();
    /**
     * Optional event sink; while it is null, every notify and record method does nothing and the
     * two getters return 0.
     */
    protected StreamState listener = null;

    public XmlAlgorithmMap() {
        super(null, new Object());
    }

    public XmlAlgorithmMap(Object s, Object t) {
        super(s, t);
    }


    // === Map canonicalization/transform algorithm URI to internal name ===
    public void mapTransformUri(String uri, TextBuffer out) {
        // Unknown URIs are copied into out unchanged, so this mapper assigns out on every call.
        if (matches(uri, "http://www.w3.org/2000/09/xmldsig#enveloped-signature"))
            out.assign("ENVELOPED");
        else if (matches(uri, "http://www.w3.org/2000/09/xmldsig#base64"))
            out.assign("BASE64");
        else if (matches(uri, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315"))
            out.assign("C14N");
        else if (matches(uri, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments"))
            out.assign("C14N_COMMENTS");
        else if (matches(uri, "http://www.w3.org/2006/12/xml-c14n11"))
            out.assign("C14N11");
        else if (matches(uri, "http://www.w3.org/2006/12/xml-c14n11#WithComments"))
            out.assign("C14N11_COMMENTS");
        else if (matches(uri, "http://www.w3.org/2001/10/xml-exc-c14n#"))
            out.assign("EXC_C14N");
        else if (matches(uri, "http://www.w3.org/2001/10/xml-exc-c14n#WithComments"))
            out.assign("EXC_C14N_COMMENTS");
        else
            out.assign(uri);
    }

    // === Map digest algorithm URI to internal name ===
    public void mapDigestUri(String uri, TextBuffer out) {
        // The digest URIs come from two namespaces: SHA-256 and SHA-512 under xmlenc, SHA-224 and
        // SHA-384 under xmldsig-more. There is no else branch, so an unknown URI leaves out
        // untouched.
        if (matches(uri, "http://www.w3.org/2000/09/xmldsig#sha1"))
            out.assign("SHA1");
        else if (matches(uri, "http://www.w3.org/2001/04/xmldsig-more#sha224"))
            out.assign("SHA224");
        else if (matches(uri, "http://www.w3.org/2001/04/xmlenc#sha256"))
            out.assign("SHA256");
        else if (matches(uri, "http://www.w3.org/2001/04/xmldsig-more#sha384"))
            out.assign("SHA384");
        else if (matches(uri, "http://www.w3.org/2001/04/xmlenc#sha512"))
            out.assign("SHA512");
    }

    // === Map MGF URI to internal name ===
    public void mapMgfUri(String uri, TextBuffer out) {
        // Each MGF1 variant maps to the bare digest name, the same names mapDigestUri gives; an
        // unmatched URI leaves out as it was.
        if (matches(uri, "http://www.w3.org/2009/xmlenc11#mgf1sha1"))
            out.assign("SHA1");
        else if (matches(uri, "http://www.w3.org/2009/xmlenc11#mgf1sha224"))
            out.assign("SHA224");
        else if (matches(uri, "http://www.w3.org/2009/xmlenc11#mgf1sha256"))
            out.assign("SHA256");
        else if (matches(uri, "http://www.w3.org/2009/xmlenc11#mgf1sha384"))
            out.assign("SHA384");
        else if (matches(uri, "http://www.w3.org/2009/xmlenc11#mgf1sha512"))
            out.assign("SHA512");
    }

    // === Map C14N algorithm URI to internal name ===
    public void mapC14nUri(String uri, TextBuffer out) {
        // Same C14N table as mapTransformUri, but without the enveloped and base64 transforms and
        // without a fallback, so a non-C14N URI assigns nothing.
        if (matches(uri, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315"))
            out.assign("C14N");
        else if (matches(uri, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments"))
            out.assign("C14N_COMMENTS");
        else if (matches(uri, "http://www.w3.org/2006/12/xml-c14n11"))
            out.assign("C14N11");
        else if (matches(uri, "http://www.w3.org/2006/12/xml-c14n11#WithComments"))
            out.assign("C14N11_COMMENTS");
        else if (matches(uri, "http://www.w3.org/2001/10/xml-exc-c14n#"))
            out.assign("EXC_C14N");
        else if (matches(uri, "http://www.w3.org/2001/10/xml-exc-c14n#WithComments"))
            out.assign("EXC_C14N_COMMENTS");
    }

    // === Map signature algorithm URI to internal name ===
    public void mapSignatureUri(String uri, TextBuffer out) {
        // Only four signature URIs are recognized; the SHA-224, SHA-384 and SHA-512 RSA URIs that
        // toSignatureUri can produce leave out unchanged here.
        if (matches(uri, "http://www.w3.org/2000/09/xmldsig#rsa-sha1"))
            out.assign("RSA-SHA1");
        else if (matches(uri, "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256"))
            out.assign("RSA-SHA256");
        else if (matches(uri, "http://www.w3.org/2000/09/xmldsig#dsa-sha1"))
            out.assign("DSA-SHA1");
        else if (matches(uri, "http://www.w3.org/2000/09/xmldsig#hmac-sha1"))
            out.assign("HMAC-SHA1");
    }

    // === Map internal name to transform algorithm URI ===
    public void toTransformUri(String name, TextBuffer out) {
        // Reverse of mapTransformUri, again copying unknown names through, so a round trip through
        // both methods returns the original string for the eight listed forms.
        if (matches(name, "ENVELOPED"))
            out.assign("http://www.w3.org/2000/09/xmldsig#enveloped-signature");
        else if (matches(name, "BASE64"))
            out.assign("http://www.w3.org/2000/09/xmldsig#base64");
        else if (matches(name, "C14N"))
            out.assign("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
        else if (matches(name, "C14N_COMMENTS"))
            out.assign("http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments");
        else if (matches(name, "C14N11"))
            out.assign("http://www.w3.org/2006/12/xml-c14n11");
        else if (matches(name, "C14N11_COMMENTS"))
            out.assign("http://www.w3.org/2006/12/xml-c14n11#WithComments");
        else if (matches(name, "EXC_C14N"))
            out.assign("http://www.w3.org/2001/10/xml-exc-c14n#");
        else if (matches(name, "EXC_C14N_COMMENTS"))
            out.assign("http://www.w3.org/2001/10/xml-exc-c14n#WithComments");
        else
            out.assign(name);
    }

    // === Map internal name to digest algorithm URI ===
    public void toDigestUri(String name, TextBuffer out) {
        // Also covers MD5, which mapDigestUri does not map back; an unknown name leaves out
        // untouched.
        if (matches(name, "SHA1"))
            out.assign("http://www.w3.org/2000/09/xmldsig#sha1");
        else if (matches(name, "SHA224"))
            out.assign("http://www.w3.org/2001/04/xmldsig-more#sha224");
        else if (matches(name, "SHA256"))
            out.assign("http://www.w3.org/2001/04/xmlenc#sha256");
        else if (matches(name, "SHA384"))
            out.assign("http://www.w3.org/2001/04/xmldsig-more#sha384");
        else if (matches(name, "SHA512"))
            out.assign("http://www.w3.org/2001/04/xmlenc#sha512");
        else if (matches(name, "MD5"))
            out.assign("http://www.w3.org/2001/04/xmldsig-more#md5");
    }

    // === Map digest name to RSA signature algorithm URI ===
    public void toSignatureUri(String name, TextBuffer out) {
        // Takes a digest name, not a signature name, and yields the RSA signature URI for that
        // digest; toRsaSignatureUri instead takes the names that mapSignatureUri produces.
        if (matches(name, "SHA1"))
            out.assign("http://www.w3.org/2000/09/xmldsig#rsa-sha1");
        else if (matches(name, "SHA224"))
            out.assign("http://www.w3.org/2001/04/xmldsig-more#rsa-sha224");
        else if (matches(name, "SHA256"))
            out.assign("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");
        else if (matches(name, "SHA384"))
            out.assign("http://www.w3.org/2001/04/xmldsig-more#rsa-sha384");
        else if (matches(name, "SHA512"))
            out.assign("http://www.w3.org/2001/04/xmldsig-more#rsa-sha512");
        else if (matches(name, "MD5"))
            out.assign("http://www.w3.org/2001/04/xmldsig-more#rsa-md5");
    }

    // === Map internal name to C14N algorithm URI ===
    public void toC14nUri(String name, TextBuffer out) {
        // Reverse of mapC14nUri, likewise with no fallback.
        if (matches(name, "C14N"))
            out.assign("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
        else if (matches(name, "C14N_COMMENTS"))
            out.assign("http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments");
        else if (matches(name, "C14N11"))
            out.assign("http://www.w3.org/2006/12/xml-c14n11");
        else if (matches(name, "C14N11_COMMENTS"))
            out.assign("http://www.w3.org/2006/12/xml-c14n11#WithComments");
        else if (matches(name, "EXC_C14N"))
            out.assign("http://www.w3.org/2001/10/xml-exc-c14n#");
        else if (matches(name, "EXC_C14N_COMMENTS"))
            out.assign("http://www.w3.org/2001/10/xml-exc-c14n#WithComments");
    }

    // === Map internal signature name to signature algorithm URI ===
    public void toRsaSignatureUri(String name, TextBuffer out) {
        // Reverse of mapSignatureUri for its four names, including the DSA and HMAC ones.
        if (matches(name, "RSA-SHA1"))
            out.assign("http://www.w3.org/2000/09/xmldsig#rsa-sha1");
        else if (matches(name, "RSA-SHA256"))
            out.assign("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");
        else if (matches(name, "DSA-SHA1"))
            out.assign("http://www.w3.org/2000/09/xmldsig#dsa-sha1");
        else if (matches(name, "HMAC-SHA1"))
            out.assign("http://www.w3.org/2000/09/xmldsig#hmac-sha1");
    }

    // === Get C14N mode index from algorithm name ===
    public int c14nModeIndex(String name) {
        // The indexes follow the order used by appendC14nName; an unknown name falls through to 0,
        // the same as plain C14N.
        if (matches(name, "C14N"))
            return 0;
        if (matches(name, "C14N_COMMENTS"))
            return 1;
        if (matches(name, "C14N11"))
            return 2;
        if (matches(name, "C14N11_COMMENTS"))
            return 3;
        if (matches(name, "EXC_C14N"))
            return 4;
        if (matches(name, "EXC_C14N_COMMENTS"))
            return 5;
        return 0;
    }

    // === Append C14N algorithm name for given mode index ===
    public void appendC14nName(int mode, TextBuffer out) {
        // Reverse of c14nModeIndex: 4 gives EXC_C14N, and c14nModeIndex of that gives 4 again. Any
        // index outside 0-5 falls back to C14N.
        if (mode == 0)
            out.assign("C14N");
        else if (mode == 1)
            out.assign("C14N_COMMENTS");
        else if (mode == 2)
            out.assign("C14N11");
        else if (mode == 3)
            out.assign("C14N11_COMMENTS");
        else if (mode == 4)
            out.assign("EXC_C14N");
        else if (mode == 5)
            out.assign("EXC_C14N_COMMENTS");
        else
            out.assign("C14N");
    }

    // === Map internal name to MGF URI ===
    public static void toMgfUri(String name, TextBuffer out) {
        // Static, so it needs no instance; SHA1 and every unrecognized name both give the mgf1sha1
        // URI, so out is assigned on every call.
        if (matches(name, "SHA224"))
            out.assign("http://www.w3.org/2009/xmlenc11#mgf1sha224");
        else if (matches(name, "SHA256"))
            out.assign("http://www.w3.org/2009/xmlenc11#mgf1sha256");
        else if (matches(name, "SHA384"))
            out.assign("http://www.w3.org/2009/xmlenc11#mgf1sha384");
        else if (matches(name, "SHA512"))
            out.assign("http://www.w3.org/2009/xmlenc11#mgf1sha512");
        else
            out.assign("http://www.w3.org/2009/xmlenc11#mgf1sha1");
    }

    // === Map encryption algorithm URI to cipher name ===
    public String cipherNameForUri(String uri) {
        // Covers CBC and GCM AES, DES and triple DES. Any other URI also yields 3DES, so the
        // result alone can't tell an unknown URI from triple DES.
        if (matches(uri, "http://www.w3.org/2001/04/xmlenc#tripledes-cbc"))
            return "3DES";
        if (matches(uri, "http://www.w3.org/2001/04/xmlenc#aes128-cbc"))
            return "AES128";
        if (matches(uri, "http://www.w3.org/2001/04/xmlenc#aes192-cbc"))
            return "AES192";
        if (matches(uri, "http://www.w3.org/2001/04/xmlenc#aes256-cbc"))
            return "AES256";
        if (matches(uri, "http://www.w3.org/2001/04/xmlenc#des-cbc"))
            return "DES";
        if (matches(uri, "http://www.w3.org/2009/xmlenc11#aes128-gcm"))
            return "AES128GCM";
        if (matches(uri, "http://www.w3.org/2009/xmlenc11#aes192-gcm"))
            return "AES192GCM";
        if (matches(uri, "http://www.w3.org/2009/xmlenc11#aes256-gcm"))
            return "AES256GCM";
        return "3DES";
    }

    // === Get encryption type from URI ===
    public int encryptionTypeOf(String uri) {
        // Element and any unrecognized URI give 0; only the Content URI gives 1.
        if (matches(uri, "http://www.w3.org/2001/04/xmlenc#Element"))
            return 0;
        if (matches(uri, "http://www.w3.org/2001/04/xmlenc#Content"))
            return 1;
        return 0;
    }

    // === Get digest index for given algorithm name ===
    public int digestIndexOf(String name) {
        // Fixed index per digest: SHA1 0, SHA224 1, SHA256 2, SHA384 3, SHA512 4, MD5 7. The test
        // order doesn't matter because each branch returns directly. No name yields 5 or 6, and
        // unknown names give 0, like SHA1.
        if (matches(name, "SHA1"))
            return 0;
        if (matches(name, "SHA224"))
            return 1;
        if (matches(name, "SHA384"))
            return 3;
        if (matches(name, "SHA256"))
            return 2;
        if (matches(name, "SHA512"))
            return 4;
        if (matches(name, "MD5"))
            return 7;
        return 0;
    }

    // === Split prefixed name into prefix and local name ===
    public void splitQName(String qName, TextBuffer prefix, TextBuffer local) {
        // Both buffers start as the whole name. For "ds:Signature" the colon is at 2, so local
        // drops the first three characters and prefix keeps the range before the colon. With a
        // leading colon, only the colon is dropped and the prefix is empty. With no colon, indexOf
        // is negative, the whole name is the local part and the prefix is cleared.
        local.assign(qName);
        prefix.assign(qName);
        int colon = local.indexOf(":");
        if (colon > 0) {
            local.dropFirst(colon + 1);
            prefix.keepRange(0, colon);
        } else if (colon == 0) {
            local.dropFirst(1);
            prefix.clear();
        } else {
            prefix.clear();
        }
    }

    // === Tokenize with empty skipping ===
    public void tokenize(String input, String delimiters, StringList output) {
        // A local buffer for each call leaves the shared field untouched.
        TextBuffer token = new TextBuffer();
        LineReader lr = new LineReader();
        // The output is cleared first, so it holds only this input's tokens.
        output.clear();
        lr.setInput(input, delimiters);
        while (lr.hasNext()) {
            token.assign(lr.next());
            token.trim();
            // Tokens that are empty after trimming are dropped.
            if (token.length() > 0)
                output.add(token.text());
        }
    }

    // === Tokenize without skipping ===
    public void tokenizeAll(String input, String delimiters, StringList output) {
        TextBuffer token = new TextBuffer();
        LineReader lr = new LineReader();
        output.clear();
        lr.setInput(input, delimiters);
        // Empty fields are requested from the reader and kept even when empty after trimming, so
        // the output has one entry for each field the reader returns.
        lr.setSkipEmpty(false);
        while (lr.hasNext()) {
            token.assign(lr.next());
            token.trim();
            output.add(token.text());
        }
    }

    // === String equality ===
    public static boolean matches(String a, String b) {
        // Uses a fresh TextBuffer rather than the shared field, which lets the method be static
        // and serve the static mappers; what counts as equal is decided by isSame.
        TextBuffer sb = new TextBuffer();
        sb.assign(a);
        return sb.isSame(b);
    }

    // === String prefix match ===
    public boolean matchesPrefix(String s, String prefix) {
        // Same per-call buffer as matches, with startsWith as the test.
        TextBuffer sb = new TextBuffer();
        sb.assign(s);
        return sb.startsWith(prefix);
    }

    // === Pattern match ===
    public boolean matchesSequence(String v, String s) {
        // Unlike matches, this one reuses the shared buffer.
        buffer.assign(v);
        return buffer.matchesPattern(s);
    }

    // === Format with one argument ===
    public String formatOne(String tpl, String a0) {
        buffer.assign(tpl);
        // Replaces the {0} placeholder in the template with a0.
        buffer.replace("{0}", a0);
        return buffer.text();
    }

    // === Format with two arguments ===
    public String formatTwo(String tpl, String a0, String a1) {
        // Placeholders are replaced in order, {0} before {1}.
        buffer.assign(tpl);
        buffer.replace("{0}", a0);
        buffer.replace("{1}", a1);
        return buffer.text();
    }

    // === Format with two strings and an int argument ===
    public String formatWithIndex(String tpl, String a0, String a1, int idx) {
        TextBuffer tmp = new TextBuffer();
        // The number is rendered in its own buffer before the shared one is loaded with the
        // template.
        tmp.setNumber(idx);
        buffer.assign(tpl);
        buffer.replace("{0}", a0);
        buffer.replace("{1}", a1);
        buffer.replace("{2}", tmp.text());
        return buffer.text();
    }

    // === Append a value using the instance builder ===
    public String appendAndFormat(String str, String value) {
        // Joins str and value through the shared buffer.
        buffer.assign(str);
        buffer.append(value);
        return buffer.text();
    }

    // === Drop leading characters ===
    public String truncateTo(String value, int v) {
        buffer.assign(value);
        // Dropping at least the whole length clears the text, so "abcdef" with 2 gives "cdef", and
        // with 6 or more gives an empty string.
        if (v >= buffer.length()) {
            buffer.clear();
        } else {
            buffer.dropFirst(v);
        }
        return buffer.text();
    }

    // === Keep a range of a string ===
    public String deleteRange(String str, int start, int end) {
        buffer.assign(str);
        buffer.keepRange(start, end);
        return buffer.text();
    }

    // === Format index value ===
    public String formatIndex(String str, int v) {
        // The number is formatted in a local buffer because formatOne reassigns the shared one.
        TextBuffer tmp = new TextBuffer();
        tmp.setNumber(v);
        return formatOne(str, tmp.text());
    }

    // === Find index of a string from position ===
    public int indexOfFrom(String str, String ch, int from) {
        // The search runs on the shared buffer after loading str into it.
        buffer.assign(str);
        return buffer.indexOf(ch, from);
    }

    // === Length of a string, 0 for null ===
    public int textLength(String str) {
        return str == null ? 0 : str.length();
    }

    // === RSA-OAEP check ===
    public static boolean isRsaOaep(String uri) {
        // Accepts both RSA-OAEP key transport URIs: the MGF1 form with fixed parameters and the
        // generic xmlenc11 form.
        return matches(uri, "http://www.w3.org/2001/04/xmlenc#rsa-oaep-mgf1p") ||
                matches(uri, "http://www.w3.org/2009/xmlenc11#rsa-oaep");
    }

    // === Whether an algorithm URI is one of the canonicalization, digest, MGF, signature,
    // block cipher or key transport URIs mapped here ===
    public static boolean isSupported(String uri) {
        // Null or empty input is rejected before any mapper runs.
        if (uri == null || uri.length() == 0)
            return false;
        XmlAlgorithmMap map = new XmlAlgorithmMap();
        TextBuffer out = new TextBuffer();
        // These four mappers assign nothing for an unknown URI, so out, which starts fresh, is
        // filled only if one of them matched. mapTransformUri isn't used because it would copy any
        // URI in.
        map.mapC14nUri(uri, out);
        map.mapDigestUri(uri, out);
        map.mapMgfUri(uri, out);
        map.mapSignatureUri(uri, out);
        if (out.length() > 0)
            return true;
        // cipherNameForUri answers "3DES" for an unknown URI, so that one is checked by name
        return isRsaOaep(uri) || matches(uri, "http://www.w3.org/2001/04/xmlenc#rsa-1_5")
                || matches(uri, "http://www.w3.org/2001/04/xmlenc#tripledes-cbc")
                || !map.cipherNameForUri(uri).equals("3DES");
    }

    // === Listener management ===
    public StreamState getListener() {
        return listener;
    }

    public void setListener(StreamState sl) {
        // Passing null turns off every listener-forwarding method below.
        listener = sl;
    }

    public void notifyEvent(String msg, int evt) {
        // The wrappers below pass these levels: 1 for info, 2 for warning, 3 for error.
        if (listener != null)
            listener.logAtLevel(msg, evt);
    }

    public void notifyInfo(String msg) {
        notifyEvent(msg, 1);
    }

    public void notifyWarning(String msg) {
        notifyEvent(msg, 2);
    }

    public void notifyError(String msg) {
        notifyEvent(msg, 3);
    }

    public void notifyProgress(int pct) {
        // Forwards the percentage to the listener's scanUpTo.
        if (listener != null)
            listener.scanUpTo(pct);
    }

    public void notifyLevel(int v) {
        if (listener != null)
            listener.onState(v);
    }

    public int getPosition2() {
        // Returns the listener's emitXmlDecl value, or 0 with no listener.
        if (listener != null)
            return listener.emitXmlDecl();
        return 0;
    }

    public int getIndex() {
        // Returns the listener's emitComment value, or 0 with no listener.
        if (listener != null)
            return listener.emitComment();
        return 0;
    }

    public void recordRange(int count, int matched) {
        // Reads three counters from the listener and passes them, together with count and matched,
        // to updateProgress; cp is a two-element flag array whose first element starts false.
        if (listener != null) {
            boolean[] cp = new boolean[2];
            cp[0] = false;
            listener.updateProgress(listener.emitDoctype(), listener.emitXmlDecl(),
                    listener.emitComment(), count, matched, cp);
        }
    }

    public void recordFour(int nsCount, int depth, int qName, int namespace) {
        // Like recordRange, but only the first counter comes from the listener; the caller
        // supplies the other four.
        if (listener != null) {
            boolean[] cp = new boolean[2];
            cp[0] = false;
            listener.updateProgress(listener.emitDoctype(), nsCount, depth,
                    qName, namespace, cp);
        }
    }

    public void advanceAndRecord(long delta, int flags) {
        if (listener != null) {
            boolean[] cp = new boolean[2];
            cp[0] = false;
            // Raises the record limit to the current emitDoctype value plus delta, then reports
            // progress with emitDoctype read again after that change.
            listener.setMaxRecords(listener.emitDoctype() + delta);
            listener.reportProgress(listener.emitDoctype(), flags, cp);
        }
    }

    public void copyAttributeValue(XmlParser source, String attrName,
                                   String attrNs, TextBuffer target) {
        // Does nothing when the child is absent, leaving target as it was; otherwise selectChild
        // moves the source's selection, and it stays moved after return.
        if (source.hasChild(attrName)) {
            source.selectChild(attrName);
            target.assign(source.getAttribute(attrNs, true));
        }
    }

    public void copyContent(XmlParser source, String name, TextBuffer target) {
        // Same pattern as copyAttributeValue, but reads the selected child's content.
        if (source.hasChild(name)) {
            source.selectChild(name);
            target.assign(source.readContent());
        }
    }

    public void copyValue(XmlParser source, String name, TextBuffer target) {
        // Same pattern again, reading the selected child's value.
        if (source.hasChild(name)) {
            source.selectChild(name);
            target.assign(source.readValue());
        }
    }

    public void toggleFlag(ByteBuffer2 buf, int value) {
        // Works as a toggle: with value 3, a buffer holding 3 is reset, and any other content is
        // set to 3.
        if (buf.intValue() == value) {
            buf.reset();
        } else {
            buf.setValue(value);
        }
    }

    public boolean hasContent(CertificateHolder km) {
        // True when any of key name, key data or key file is non-empty; each getter's result is
        // dereferenced, so none may return null.
        return km.getKeyName().length() > 0 ||
                km.getKeyData().length() > 0 ||
                km.getKeyFile().length() > 0;
    }

    public void consumeTempFilePath(TextBuffer buf) {
        try {
            // Creates a temp file only to get a unique path, then deletes it, so buf receives a
            // path where no file exists afterwards.
            File tempFile = BaseControl.instance().createTempFile();
            String path = tempFile.getAbsolutePath();
            tempFile.delete();
            buf.assign(path);
        } catch (java.io.IOException e) {
            // I/O failures are rethrown as ApiException with code 104.
            throw new ApiException(e, 104, "An I/O exception has occurred: " + ApiException.getMessageText(e));
        }
    }

    public void deleteFile(String path) {
        // Null or empty paths are ignored.
        if (path == null || path.length() == 0)
            return;
        try {
            File f = new File(path);
            // The result of delete and any exception are both ignored, so a missing or locked file
            // raises no error.
            f.delete();
        } catch (Exception e) {
        }
    }
}
