package WelveVex;

class JspCodeBuilder extends CodeWriter {
  public String getLanguage() {
    // Only the language name differs from the base writer.
    return "JSP Code Builder";
  }
}
