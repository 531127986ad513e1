package WelveVex;

/**
 * The listener of the directory client facade (DirectoryManagerFacade): each event of the directory
 * session comes to it as one of these reports, with the values the session gives.
 */
public interface ReportListener
{
    /** An error: its code and message. */
    public void report(int code, String message);

    /** A group: its description, ID, name and the two values the session leaves empty. */
    public void report(String description, String id, String name, String type, String detail);

    /** A role: its description, whether it is hidden, ID, name, permission mask and type. */
    public void report(String description, boolean hidden, String id, String name, long mask, String type);

    /** The server's TLS certificate, to be accepted or not through accept[0]. */
    public void report(byte[] certificate, String subject, String issuer, String status, boolean[] accept);

    /** The TLS status. */
    public void report(String status);

    /** A user: e-mail, ID, whether it is a domain group and a site administrator, login, name, notes and SID. */
    public void report(String email, String id, boolean domainGroup, boolean siteAdmin, String login, String name, String notes, String sid);
}
