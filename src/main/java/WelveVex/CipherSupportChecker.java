/*
 * Tests whether the cipher settings text names one of six AES variants.
 */
package WelveVex;

class CipherSupportChecker extends XmlAlgorithmMap {
    protected TextBuffer cipherSettings = new TextBuffer();

    public CipherSupportChecker(Object obj, Object obj2) {
        super(obj, obj2);
    }

    protected boolean resetState() {
        // True for the three plain AES names, and also for the three GCM names through
        // isUnescapedAllowed; each check calls matches on the current text.
        return matches(this.cipherSettings.getText(), "AES128") || matches(this.cipherSettings.getText(), "AES192") || matches(this.cipherSettings.getText(), "AES256") || isUnescapedAllowed();
    }

    protected boolean isUnescapedAllowed() {
        return matches(this.cipherSettings.getText(), "AES128GCM") || matches(this.cipherSettings.getText(), "AES192GCM") || matches(this.cipherSettings.getText(), "AES256GCM");
    }
}
