package WelveVex;

/**
 * Options shared by an XML security processor and the helper processors it hands them to.
 */
class XmlSettings {
    /** The TransformOptions text: transform type, then its arguments, separated by commas. */
    private TextBuffer options = new TextBuffer();

    public String getOptions() {
        return options.getText();
    }

    public void setOptions(String value) {
        options.setText(value);
    }
}
