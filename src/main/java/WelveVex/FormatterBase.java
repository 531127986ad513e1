package WelveVex;

import java.util.ArrayList;
import java.util.List;

public abstract class FormatterBase
{
    public static final String stringNamespace = "<ns prefix=SqlString         name=http://www.rssbus.com/formatters/string />";

    public static final String dateNamespace = "<ns prefix=SqlDate         name=http://www.rssbus.com/formatters/string />";

    public static final String mathNamespace = "<ns prefix=SqlMath        name=http://www.rssbus.com/formatters/string />";

    public abstract String format3(String[] values) throws DatabaseException;

    public String formatAll(String[] values, String[] extraValues)
        throws DatabaseException
    {
        List list = new ArrayList<>();
        if (values != null && values.length > 0)
        {
            for (String value : values)
            {
                list.add(value);
            }
        }
        // extraValues must not be null, while values may be; the result keeps values first, then
        // extraValues.
        if (extraValues.length > 0)
        {
            for (String extraValue : extraValues)
            {
                list.add(extraValue);
            }
        }
        // The merged array goes to format3 in one call, so subclasses see both sets in that order.
        return format3((String[])list.toArray(new String[0]));
    }
}
