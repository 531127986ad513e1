/*
 * Holds three protocol version strings, 2.0, 1.1 and 1.0, as constants; the private constructor
 * keeps the class from being instantiated.
 */
package WelveVex;

final class ProtocolVersions {
           public static final String VERSION_2_0 = "2.0";
           public static final String VERSION_1_1 = "1.1";
           public static final String VERSION_1_0 = "1.0";

           private ProtocolVersions() {
               // empty
           }
}
