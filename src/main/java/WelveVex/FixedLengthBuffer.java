package WelveVex;

class FixedLengthBuffer extends TypedValue3 {

  public FixedLengthBuffer() {
    super();
    // Fixed settings for this buffer type, applied at construction.
    setTypedIntWithFlag(4, 5, false);
    indentLevel = 3;
  }
}
