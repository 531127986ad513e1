/*
 * Holds one metadata key/value pair in text buffers and strips either of two user-metadata header
 * prefixes from keys. clone gives the copy separate buffers.
 */
package WelveVex;

public class ObjectMetadata implements Cloneable {

  private TextBuffer key = new TextBuffer();
  private TextBuffer value = new TextBuffer();

  public ObjectMetadata() {
  }

  public ObjectMetadata(String k, String v) {
    setKey(k);
    setValue(v);
  }

  public String getKey() {
    return key.getText();
  }

  /**
   * For example, "x-amz-meta-color" is stored as "color"; 11 and 12 are the lengths of the two
   * prefixes. Keys with neither prefix are kept as given.
   */
  public void setKey(String aKey) {
    this.key.setText(aKey);
    if (this.key.startsWith("x-amz-meta-"))
      this.key.removePrefix(11);
    else if (this.key.startsWith("x-goog-meta-"))
      this.key.removePrefix(12);
  }

  public String getValue()
  {
    return value.getText();
  }

  public void setValue(String aValue) {
    this.value.setText(aValue);
  }

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    // A copy with its own key and value buffers.
    ObjectMetadata copy = (ObjectMetadata) super.clone();
    copy.key = new TextBuffer();
    copy.key.setText(key.getText());
    copy.value = new TextBuffer();
    copy.value.setText(value.getText());
    return copy;
  }
}
