/*
 * Maps the os.name system property to one of three family names, or NONE.
 */
package WelveVex;

public class OperatingSystem {

  public static final String WINDOWS = "Windows";
  public static final String UNIX = "Unix";
  public static final String MAC = "Mac";
  public static final String NONE = "";

  /**
   * Returns the operating system family in which the program is being run
   */
  public static String detectOs() {
    // Matching is case-insensitive by substring, and tests run in order, so the first match wins.
    // An empty or unrecognized name yields NONE.
    String os = StringUtil2.getSystemProperty("os.name", null).toLowerCase();
    if (os == null || os.length() == 0) {
      return(NONE);
    }
    else if (os.indexOf("win") > -1) {
      return(WINDOWS);
    }
    else if (os.indexOf("mac") > -1) {
      return(MAC);
    }
    else if (os.indexOf("linux") > -1 || os.indexOf("solaris") > -1 || os.indexOf("bsd") > -1) {
      return(UNIX);
    }
    else {
      return(NONE);
    }
  }
}
