/*
 * Parses an encoded column value into a numeric type code and an ordered list of string items,
 * which are then read back by index.
 */
package WelveVex;

import java.util.Vector;

class EncodedValueSet extends ResultBase
{
  private int type;
  private Vector values = new Vector();

  public EncodedValueSet()
  {
    type = 0;
  }

  public int getType()
  {
    return type;
  }

  public void setType(int aType)
  {
    type = aType;
  }

  public String getValueAt(int i)
  {
    return (String) values.get(i);
  }

  /**
   * Return size of list.
   */
  public int size()
  {
    return values.size();
  }

  /**
   * Parse a text array and set encoded values list.
   */
  public void parse(String column, String text)
  {
    String es[];
    int i = 0, j = 0;

    char extType = column.charAt(0);
    if (extType == 'D')
    {
      i = 1;
      extType = column.charAt(1);
    }

    setType(typeCodeToInt(extType));
    values.clear();

    // Without the D prefix the text is cut into two-character items, so 0A1F gives 0A and 1F; the
    // text must have even length here, or the last substring throws
    // StringIndexOutOfBoundsException. With the prefix, the first character of text is dropped and
    // the rest is split on commas, with each item trimmed.
    if (i == 0)
    {
      for (i = 0, j = text.length(); i < j; i += 2)
        values.add(text.substring(i, i + 2));
    }
    else
    {
      es = StringUtil.splitStringDefault(text.substring(1, text.length()), ",");
      for (i = 0; i < es.length; ++i)
        values.add(es[i].trim());
    }
  }

  private int typeCodeToInt(char extType)
  {
    int i;

    i = 0;
    // Letter codes are case-insensitive and the digits 1 to 7 map to themselves, so column DR
    // gives type 3. Any other character gives 0.
    switch (extType)
    {
      case 'r':
      case 'R':
        i = 3;
        break;

      case 'e':
      case 'E':
        i = 1;
        break;

      case 'L':
      case 'l':
        i = 6;
        break;

      case 'C':
      case 'c':
        i = 5;
        break;

      case 'p':
      case 'P':
        i = 2;
        break;

      case '1':
        i = 1;
        break;

      case '2':
        i = 2;
        break;

      case '3':
        i = 3;
        break;

      case '4':
        i = 4;
        break;

      case '5':
        i = 5;
        break;

      case '6':
        i = 6;
        break;

      case '7':
        i = 7;
        break;

      default:
        break;
    }

    return i;
  }
}
