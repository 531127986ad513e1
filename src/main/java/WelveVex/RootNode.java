package WelveVex;

// Node with an empty name and value that matches the name "root".
class RootNode extends NodeChain {
  @Override
  public String getName() {
    return "";
  }

  @Override
  public String getValue() {
    return "";
  }

  @Override
  public int getType() {
    return 6;
  }

  @Override
  public Segment getNamespace() {
    return null;
  }

  @Override
  public boolean matchesName(String name) {
    return "root".equals(name);
  }
}
