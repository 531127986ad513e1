/*
 * Holds message templates with {0} placeholders and one shared resolver instance, which format and
 * formatError pass to MessageFormatter. resolve substitutes a cached text only for the JSON
 * category.
 */
package WelveVex;

import java.util.Hashtable;

public class LocalizedMessages2 implements StringResolver
{

	private Hashtable<String, String> cache = null;

	public final static String INVALID_JSON_MARKUP = "Invalid JSON markup. Expected json, but instead found [{0}].";

	public static final String JSON_PARSE_FAILED = "{0} Expected json, but could not parse the response.";

	public static final String XML_PARSE_FAILED = "{0} Expected xml, but could not parse the response.";

	public final static String INVALID_XML_MARKUP = "Invalid XML markup. Expected xml, but instead found [{0}].";

	public static LocalizedMessages2 INSTANCE = new LocalizedMessages2();

	protected LocalizedMessages2()
	{
		cache = new Hashtable<String, String>();
	}

	/**
	 * Returns the cached replacement for a JSON-category message when one is present and
	 * non-empty; in every other case the message is returned unchanged.
	 */
	public String resolve(String category, String message)
	{
		String ret = message;
		if(category.equals(MessageFormatter.CATEGORY_JSON))
		{
			String cached = cache.get(message);
			if(!StringUtils2.isNullOrEmpty(cached))
			{
				ret = cached;
			}
		}
		
		return ret;

	}

	public static String format(String message, Object... args)
	{
		return MessageFormatter.format(INSTANCE, message, args);
	}

	public static DatabaseException formatError(String errorCode, String message, Object... args)
	{
		return MessageFormatter.createError(INSTANCE, errorCode, message, args);
	}

}
