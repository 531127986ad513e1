/*
 * Holds a name and a value, each kept in its own TextBuffer and read or replaced as text.
 */
package WelveVex;

public class StringPair implements Cloneable {
	private TextBuffer nameBuffer = new TextBuffer();
	private TextBuffer valueBuffer = new TextBuffer();

	public String getName() {
		return nameBuffer.getText();
	}
	
	public void setName(String s) {
		nameBuffer.setText(s);
	}
	
	public String getValue() {
		return valueBuffer.getText();
	}
	
	public void setValue(String s) {
		valueBuffer.setText(s);
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies the buffer references, so new buffers filled with the current text
		// keep the copy independent of the original.
		StringPair copy = (StringPair) super.clone();
		copy.nameBuffer = new TextBuffer();
		copy.nameBuffer.setText(nameBuffer.getText());
		copy.valueBuffer = new TextBuffer();
		copy.valueBuffer.setText(valueBuffer.getText());
		return copy;
	}

}
