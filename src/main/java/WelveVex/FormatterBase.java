package WelveVex;

import java.util.ArrayList;
import java.util.List;

public abstract class FormatterBase implements Function2
{
    public static final String stringNamespace = "<ns prefix=SqlString         name=http://www.rssbus.com/formatters/string />";

    public static final String dateNamespace = "<ns prefix=SqlDate         name=http://www.rssbus.com/formatters/string />";

    public static final String mathNamespace = "<ns prefix=SqlMath        name=http://www.rssbus.com/formatters/string />";

    /**
     * Formats one array that holds the values first and then the parameters. A subclass writes
     * this or another name that Function2 gives the single-array form; this one hands on to those.
     */
    @Override
    public String format3(String[] values) throws DatabaseException
    {
        return Function2.super.format3(values);
    }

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
