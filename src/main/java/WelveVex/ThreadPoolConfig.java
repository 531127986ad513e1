package WelveVex;

class ThreadPoolConfig extends TypedValue3 {
  
  public ThreadPoolConfig() {
    // The meaning of these values is defined in TypedValue3.
    setTypedIntWithFlag(10, 4, false);
    this.indentLevel = 3;
  }
}
