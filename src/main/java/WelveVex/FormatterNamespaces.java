/*
 * Holds shared text constants: namespace declaration markup for each formatter family, in the same
 * form CapitalizeAllFormatter writes inline into its info string, plus the literal texts for true,
 * false and empty.
 */
package WelveVex;

public class FormatterNamespaces {
    public static final String PATH_NS = "<ns prefix='Path'           name='http://www.rssbus.com/formatters/path' />";
    public static final String DATE_NS = "<ns prefix='Date'           name=http://www.rssbus.com/formatters/date />";
    public static final String HTML_NS = "<ns prefix=HTML             name=http://www.rssbus.com/formatters/html />";
    public static final String MISC_NS = "<ns prefix=Miscellaneous    name=http://www.rssbus.com/formatters/misc />";
    public static final String MATH_NS = "<ns prefix=Math             name=http://www.rssbus.com/formatters/math />";
    public static final String STRING_NS = "<ns prefix=String         name=http://www.rssbus.com/formatters/string />";
    /**
     * Same text as STRING_NS, so either name yields an identical declaration.
     */
    public static final String STRING_NS_ALIAS = "<ns prefix=String         name=http://www.rssbus.com/formatters/string />";
    public static final String GRAPHIC_NS = "<ns prefix='Graphic'    name='http://www.rssbus.com/formatters/graphics' />";
    public static final String JSON_NS = "<ns prefix='JSON'             name='http://www.rssbus.com/formatters/json' />";
    /**
     * Chart and Feed use a versioned ns URL form rather than the formatters path used above.
     */
    public static final String CHART_NS = "<ns prefix='Chart'          name='http://www.rssbus.com/ns?GChartFormatter/v1'/>";
    public static final String FEED_NS = "<ns prefix='Feed' name='http://www.rssbus.com/ns?FeedFormatter/v1'/>";
    public static final String TRUE_TEXT = "true";
    public static final String FALSE_TEXT = "false";
    public static final String EMPTY_TEXT = "";
}
