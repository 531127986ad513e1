/*
 * Extends CodeWriter and reports its language as "ASPX Code Builder".
 */
package WelveVex;

class AspxCodeBuilder extends CodeWriter {
  public String getLanguage() {
    return "ASPX Code Builder";
  }
}
