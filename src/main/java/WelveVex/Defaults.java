package WelveVex;

class Defaults extends TypedValue3 {
  public Defaults() {
    // The meaning of 12 and 4 is defined by TypedValue3.
    setTypedInt(12, 4);
  }
}
