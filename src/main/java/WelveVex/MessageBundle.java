package WelveVex;

/**
 * Formats the messages of the message catalogs in the current language. A catalog resolves a key
 * for a bundle name: the current language is passed as that name, so a catalog translates only
 * when the language is the one its bundle is for ("jp" for the translated and log bundles, "en"
 * for the default). The {0}, {1}... slots of the text are then filled with the arguments in order.
 */
public final class MessageBundle
{
    public static final String DEFAULT_LOCALE = "en";
    public static final String JAPANESE_LOCALE = "jp";
    public static final String TRANSLATED_BUNDLE = JAPANESE_LOCALE;
    public static final String LOG_BUNDLE = JAPANESE_LOCALE;

    private static volatile String language = DEFAULT_LOCALE;

    private MessageBundle()
    {
    }

    /**
     * Sets the language of all messages; null means the default.
     */
    public static void setLanguage(String locale)
    {
        language = (locale == null || locale.trim().length() == 0) ? DEFAULT_LOCALE : locale.trim().toLowerCase();
    }

    public static String getLanguage()
    {
        return language;
    }

    /**
     * Resolves the key through the catalog in the current language and fills the {n} slots. A slot
     * with no argument stays as it is; a null argument is written as "null".
     */
    public static String format(StringResolver source, String key, Object... args)
    {
        if (key == null)
        {
            return null;
        }
        String text = source == null ? key : source.resolve(language, key);
        if (text == null)
        {
            text = key;
        }
        if (args == null || args.length == 0 || text.indexOf('{') < 0)
        {
            return text;
        }
        StringBuilder out = new StringBuilder(text.length() + 16);
        int i = 0;
        while (i < text.length())
        {
            char c = text.charAt(i);
            if (c == '{')
            {
                int end = text.indexOf('}', i + 1);
                if (end > i + 1)
                {
                    String digits = text.substring(i + 1, end);
                    boolean numeric = true;
                    for (int k = 0; k < digits.length(); k++)
                    {
                        if (!Character.isDigit(digits.charAt(k)))
                        {
                            numeric = false;
                            break;
                        }
                    }
                    if (numeric && digits.length() < 6)
                    {
                        int index = Integer.parseInt(digits);
                        if (index < args.length)
                        {
                            out.append(String.valueOf(args[index]));
                            i = end + 1;
                            continue;
                        }
                    }
                }
            }
            out.append(c);
            i++;
        }
        return out.toString();
    }

    /**
     * A DatabaseException with the given code and the formatted message; it is returned, not
     * thrown.
     */
    public static DatabaseException createException(StringResolver source, String code, String key, Object... args)
    {
        return new DatabaseException(code, format(source, key, args));
    }

    /**
     * A DatabaseException with the given code and the formatted message; it is returned, not
     * thrown.
     */
    public static DatabaseException formatException(StringResolver source, String code, String key, Object... args)
    {
        return new DatabaseException(code, format(source, key, args));
    }
}
