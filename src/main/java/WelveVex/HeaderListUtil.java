package WelveVex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Utility methods for {@link List} of String header values.
 */
public class HeaderListUtil
{
  /**
   * Headers may be stored under this prefix, and lookups try the prefixed name as a fallback.
   */
  private static final String OTHER_PREFIX = "OTHER:";

  private static String[] EMPTY_ARRAY = new String[0];

  /**
   * Merges new headers (if any) with the given list. The {@link List} provided in the first argument
   * may be null, and the supplied table may be empty or null.
   * @param list header name/value list, may be null
   * @param table Hashtable to merge
   * @return merged list
   */
  public static List<String> mergeHeaders( List<String> list, Hashtable table )
  {
    // This is captured before the list may be created, so a new list is only appended to and never
    // searched.
    boolean servListExisted = (list != null) && (list.size() > 0);
    if (table != null && table.size() > 0)
    {
      // If list is null then create a new list.
      // Size is doubled to include headers' name and value.
      if (list == null) list = new ArrayList<String>(table.size() * 2);
      Enumeration<String> keys = table.keys();
      while (keys.hasMoreElements())
      {
        String ce = keys.nextElement();
        String value = (String) table.get(ce);
        if (servListExisted)
        {
          // The match ignores case, and no "OTHER:" fallback is used, so a prefixed header stays
          // separate from an unprefixed one.
          int idx = indexOfHeader(list, ce, false);
          if (idx > -1)
          {
            // the header is already in the list, so override its value
            list.set(idx + 1, value);
            continue;
          }
        }
        // append the new header name and value
        list.add(ce);
        list.add(value);
      }
    }
    return list;
  }

  /**
   * Return the value of given header from headers provided in list representation. The <code>name</code> may be
   * either with or without "OTHER:" prefix.
   *
   * @param list
   * @param name
   * @return null if <code>list == null</code> or the header is not found
   */
  public static String getHeaderValue(List<String> list, String name)
  {
    if (list == null) {
      return null;
    }

    int idx = indexOfHeader(list, name, true);
    if (idx > -1)
    {
      return list.get(idx + 1);
    }
    else
    {
      // header unknown so return null.
      return null;
    }
  }

  /**
   * Convenience method for null-checking {@link ColumnInfo2#getHeaderList()}.
   *
   * @param m message
   * @return list of headers
   */
  public static List<String> toList(ColumnInfo2 m)
  {
    return (m == null) ? null : m.getHeaderList();
  }

  /**
   * Get the array representation of the headers contained in provided list.
   *
   * @param list header list
   * @return header array
   */
  public static String[] toArray(List<String> list)
  {
    String[] headers = null;
    if (list != null)
    {
      // The size is halved because only the names at even indexes are collected. An odd-length
      // list drops its last name.
      headers = new String[list.size() / 2];
      for (int i = 0; i < list.size(); i += 2)
      {
        headers[i / 2] = list.get(i);
      }
    }

    return (headers == null) ? EMPTY_ARRAY : headers;
  }

  /**
   * Builds a {@link List} of header name/value pairs from the given message.
   *
   * @param m the message to turn into a list of headers
   * @return list of all header names and values
   */
  public static List<String> toPairList(ColumnInfo2 m)
  {
    // m must not be null here, unlike in toList.
    String[] headterms = m.getHeaderNames();
    List<String> list = new ArrayList<String>(headterms.length * 2);
    for (String name : headterms)
    {
      list.add(name);
      list.add(m.getHeader(name));
    }
    return list;
  }
  
  /**
   * Pack header flags into single byte.
   *
   * @param smtp sets bit 0x20
   * @param logical sets bit 0x40
   * @param jms sets bit 0x01
   * @param rfc3030 sets bit 0x02
   * @param transport sets bit 0x04
   * @param mime sets bit 0x08
   * @param serialized sets bit 0x10
   * @return flags
   */
  public static byte packFlags(boolean smtp, boolean logical, boolean jms, boolean rfc3030, boolean transport, boolean mime, boolean serialized)
  {
    byte flags = 0;

    if (jms)
    {
      flags |= 0x01;
    }
    if (rfc3030)
    {
      flags |= 0x02;
    }
    if (transport)
    {
      flags |= 0x04;
    }
    if (mime)
    {
      flags |= 0x08;
    }
    if (serialized)
    {
      flags |= 0x10;
    }

    if (smtp)
    {
      flags |= 0x20;
    }
    if (logical)
    {
      flags |= 0x40;
    }

    return flags;
  }

  public static UpperCaseColumnInfo[] toMlbArray(ColumnInfo2[] a_vals) {
    if (a_vals == null) return new UpperCaseColumnInfo[0];
    UpperCaseColumnInfo[] ret = new UpperCaseColumnInfo[a_vals.length];
    for (int i = 0; i < a_vals.length; i++) {
      // if already the right type, just cast
      if (a_vals[i] instanceof UpperCaseColumnInfo)
        ret[i] = (UpperCaseColumnInfo)a_vals[i];
      else // try to create our own copy
        ret[i] = UpperCaseColumnInfo.fromColumnInfo(a_vals[i].getOrdinal(), a_vals[i].getCatalogName(), a_vals[i].getName(), a_vals[i].getSchemaName(), a_vals[i].getLabel(), a_vals[i]);

    }
    return ret;
  }
  public static UpperCaseColumnInfo toMlb(ColumnInfo2 a_val) {
    if (a_val == null) return null;
    if (a_val instanceof UpperCaseColumnInfo) return (UpperCaseColumnInfo)a_val;
    return UpperCaseColumnInfo.fromColumnInfo(a_val.getOrdinal(), a_val.getCatalogName(), a_val.getName(), a_val.getSchemaName(), a_val.getLabel(),
            a_val);
  }

  /**
   * Search the provided list for the header with the given name. If the header is not found, the search will be
   * performed one more time with the header name prefixed with "OTHER:".
   *
   * @param list the header list
   * @param name
   * @param appendOther needs to be <code>true</code> if we should prepend the header with "OTHER:" string.
   * @return index of the header or -1 if not found
   */
  private static int indexOfHeader(List<String> list, String name, boolean appendOther)
  {
    if (list == null || name == null)
    {
      return -1;
    }

    int size = list.size();
    // Only even indexes are compared, so values are never matched as names.
    for (int i = 0; i < size; i += 2)
    {
      if (name.equalsIgnoreCase(list.get(i)))
      {
        return i;
      }
    }

    // The recursion passes appendOther as false, so at most two searches run.
    if (appendOther && !startsWithPrefix(name, OTHER_PREFIX))
    {
      // Try another search with the prefixed name
      return indexOfHeader(list, OTHER_PREFIX + name, false);
    }
    else
    {
      return -1;
    }
  }

  private static boolean startsWithPrefix(String string, String prefix)
  {
    if (string == null || prefix == null)
    {
      return false;
    }
    // A name no longer than the prefix, such as "OTHER:" itself, does not count as prefixed.
    if (string.length() <= prefix.length())
    {
      return false;
    }
    if (string.indexOf(":") == -1)
    {
      return false;
    }
    return string.regionMatches(true, 0, prefix, 0, prefix.length());
  }
}
