package WelveVex;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Reads a form body of the application/x-www-form-urlencoded kind ("a=1&b=x%20y") into an item.
 */
class FormDataParser
{
	/**
	 * Adds each field of the data to the item, its name and value decoded as UTF-8; a field named
	 * more than once keeps every value, and a field without '=' gets the empty value. Data that
	 * is not validly encoded raises a DatabaseException.
	 */
	public void parse(Appender destination, String data) throws DatabaseException
	{
		if (data == null)
		{
			return;
		}

		String[] fields = data.split("&");
		for (int i = 0; i < fields.length; i++)
		{
			String field = fields[i];
			if (field.length() == 0)
			{
				continue;
			}

			int eq = field.indexOf('=');
			String name = decode(eq < 0 ? field : field.substring(0, eq));
			String value = eq < 0 ? "" : decode(field.substring(eq + 1));
			if (name.length() > 0)
			{
				destination.addValue(name, value);
			}
		}
	}

	private static String decode(String text) throws DatabaseException
	{
		try
		{
			return URLDecoder.decode(text, "UTF-8");
		}
		catch (IllegalArgumentException | UnsupportedEncodingException ex)
		{
			throw new DatabaseException("rsb:post_data", "The POST data could not be decoded: " + ex.getMessage());
		}
	}
}
