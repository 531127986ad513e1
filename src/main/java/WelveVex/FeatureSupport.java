/*
 * Answers whether a numbered feature is available; two of the answers depend on whether the
 * current session reports a particular server software.
 */
package WelveVex;

public class FeatureSupport {
    static final
    int featureNine = 9;
    static final
    int featureTen = 10;

    static final
    int featureFour = 4;

    public static final
    int featureTwelve = 12;

    static final
    int featureTwo = 2;

    static final
    int featureThree = 3;

    static final
    int featureEight = 8;

    static final
    int featureOne = 1;

    static final
    int featureFive = 5;

    static final
    int featureSeven = 7;

    static final
    int featureEleven = 11;

    static boolean isDesktopServer() {
        // True only when a session exists and its SERVER_SOFTWARE option starts with one fixed
        // prefix; with no session, the answer is false.
        SessionContext2 sessionContext = SessionContextHolder.get();
        if (sessionContext != null && sessionContext.getOptions().get("SERVER_SOFTWARE").startsWith("Exampleco Local Server")) {
            return true;
        }
        return false;
    }

    static boolean isFeatureSupported(int i) {
        // Feature 1 is on except on that server, and feature 9 is on only there; features 2 to 5,
        // 7, 8, 10 and 12 are always on, and any other number, including 6 and 11, is off.
        switch (i) {
            case featureOne:
                return !isDesktopServer();
            case featureTwo:
                return true;
            case featureThree:
                return true;
            case featureFour:
                return true;
            case featureFive:
                return true;
            case featureSeven:
                return true;
            case featureEight:
                return true;
            case featureNine:
                return isDesktopServer();
            case featureTen:
                return true;
            case featureTwelve:
                return true;
            default:
                return false;
        }
    }
}
