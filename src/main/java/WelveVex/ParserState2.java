/*
 * Mutable holder of parser state: depth, flag, position, count and ten text fields, each kept in
 * its own TextBuffer. reset clears everything and also runs from the constructor. copyFrom copies
 * values field by field into this object's own buffers, while clone is the shallow Object copy.
 */
package WelveVex;

public class ParserState2 implements Cloneable {
  private int depth;
  /**
   * Each buffer is created once and never replaced; setters write text into it and getters read it
   * back.
   */
  private TextBuffer textValue = new TextBuffer();
  private boolean flag;
  private TextBuffer name = new TextBuffer();
  private TextBuffer value = new TextBuffer();
  private TextBuffer kind = new TextBuffer();
  private TextBuffer tag = new TextBuffer();
  private TextBuffer label = new TextBuffer();
  private TextBuffer source = new TextBuffer();
  private TextBuffer target = new TextBuffer();
  private TextBuffer prefix = new TextBuffer();
  private TextBuffer suffix = new TextBuffer();
  private long position;
  private int count;

  /**
   * Field initializers have already created the buffers when reset runs, so clearing them here is
   * valid.
   */
  public ParserState2() {
    reset();
  }

  /**
   * Primitive fields go to zero or false and every text buffer is cleared, leaving the buffer
   * objects in place.
   */
  public void reset() {
    depth = 0;
    flag = false;
    position = 0;
    count = 0;
    textValue.clear();
    name.clear();
    value.clear();
    kind.clear();
    tag.clear();
    label.clear();
    source.clear();
    target.clear();
    prefix.clear();
    suffix.clear();
  }

  public int getDepth() {
    return depth;
  }

  public void setDepth(int depth) {
    this.depth = depth;
  }

  public String getText() {
    return textValue.getText();
  }

  public void setText(String text) {
    this.textValue.setText(text);
  }

  public boolean isFlag() {
    return flag;
  }

  public void setFlag(boolean flag) {
    this.flag = flag;
  }

  public String getName() {
    return name.getText();
  }

  public void setName(String name) {
    this.name.setText(name);
  }

  public String getValue() {
    return value.getText();
  }

  public void setValue(String value) {
    this.value.setText(value);
  }

  public String getKind() {
    return kind.getText();
  }

  public void setKind(String kind) {
    this.kind.setText(kind);
  }

  public String getTag() {
    return tag.getText();
  }

  public void setTag(String tag) {
    this.tag.setText(tag);
  }

  public String getLabel() {
    return label.getText();
  }

  public void setLabel(String label) {
    this.label.setText(label);
  }

  public String getSource() {
    return source.getText();
  }

  public void setSource(String source) {
    this.source.setText(source);
  }

  public String getTarget() {
    return target.getText();
  }

  public void setTarget(String target) {
    this.target.setText(target);
  }

  public String getPrefix() {
    return prefix.getText();
  }

  public void setPrefix(String prefix) {
    this.prefix.setText(prefix);
  }

  public String getSuffix() {
    return suffix.getText();
  }

  public void setSuffix(String suffix) {
    this.suffix.setText(suffix);
  }

  public long getPosition() {
    return position;
  }

  public void setPosition(long position) {
    this.position = position;
  }

  public int getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  /**
   * Unlike clone, text is read out as strings and written into this object's own buffers, so the
   * two states stay independent afterwards.
   */
  public void copyFrom(ParserState2 src) {
    setDepth(src.getDepth());
    setText(src.getText());
    setFlag(src.isFlag());
    setName(src.getName());
    setValue(src.getValue());
    setKind(src.getKind());
    setTag(src.getTag());
    setLabel(src.getLabel());
    setSource(src.getSource());
    setTarget(src.getTarget());
    setPrefix(src.getPrefix());
    setSuffix(src.getSuffix());
    setPosition(src.getPosition());
    setCount(src.getCount());
  }
}
