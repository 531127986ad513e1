package WelveVex;

/**
 * An entry of a mailbox list (IMAP LIST or LSUB reply): the mailbox name, the hierarchy
 * delimiter and the mailbox flags ("\Noselect \HasChildren"...), read as name, value and type.
 */
public class MailboxListEntry
{
  private final String name;
  private final String delimiter;
  private final String flags;

  public MailboxListEntry(String name, String delimiter, String flags)
  {
    this.name = name;
    this.delimiter = delimiter;
    this.flags = flags;
  }

  /**
   * The mailbox name.
   */
  public String getName()
  {
    return name;
  }

  /**
   * The hierarchy delimiter of the mailbox.
   */
  public String getValue()
  {
    return delimiter;
  }

  /**
   * The mailbox flags.
   */
  public String getType()
  {
    return flags;
  }
}
