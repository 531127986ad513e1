/*
 * Static helpers shared by the script engine: they parse and rebuild item names, URLs, query
 * strings and file paths, choose the OperationDefinition that serves a URL, read text files and
 * classpath resources, hash and encode bytes, and fill HTTP headers for content type and CORS.
 * resolveUrlResource is the central dispatcher: it normalises a source URL, consults the file
 * system, embedded system scripts and an optional path-resolver script, then hands off to
 * openResource or openResourceWithArgs. Shared mutable static state includes two 256-entry LRU
 * caches of parsed item names, lazily compiled mobile user-agent patterns, the debugEnabled switch
 * and a latch that stops further default database connection attempts after one fails.
 */
package WelveVex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.ProtectionDomain;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class Utils
{
	/**
	 * Parser states for parseItemNameUncached: NONE before any ':' or '#', NAME after the prefix
	 * ':' has been seen, INDEX after '#', and ALIAS when the name starts with '@'. Their values
	 * only need to be distinct.
	 */
	static int STATE_INDEX = 2;
	static int STATE_NAME = 1;
	static int STATE_ALIAS = 3;
	public static final String OPERATION_TYPE_NAME = "RSBOperation";
	public static final String DB_DATASOURCE_NAME = "APP_DB";
	static int STATE_NONE = 0;
	/**
	 * Select the output shape in formatOperationName: FORMAT_OPS yields a package-style class
	 * path, FORMAT_COLON a prefix:name pair.
	 */
	static int FORMAT_OPS = 0;
	static int FORMAT_COLON = 1;
	public static final int FLAG_NOT_FOUND = -1;
	public static final int FLAG_FOUND = 1;
	public static final int FLAG_NONE = 0;
	/**
	 * Gate for writeDebugLog; while false, writeDebugLog returns before converting text or
	 * touching the file system.
	 */
	public static boolean debugEnabled = false;
	/**
	 * Separate caches are kept because the same text parses differently depending on case
	 * sensitivity; sharing one would hand a lowered name to a case-sensitive caller. Each holds at
	 * most 256 entries.
	 */
	private static LRUCache<String, QueryParams> caseSensitiveCache = new LRUCache<String, QueryParams>(256);
	private static LRUCache<String, QueryParams> lowerCaseCache = new LRUCache<String, QueryParams>(256);
	/**
	 * Used with matches(), so the leading and trailing .* let a keyword anywhere in the agent
	 * count.
	 */
	private static final String MOBILE_AGENT_REGEX = ".*(android|avantgo|blackberry|blazer|compal|elaine|fennec|hiptop|iemobile|ip(hone|od|ad)|iris|kindle|lge "
			+ "|maemo|midp|mmp|opera m(ob|in)i|palm( os)?|phone|p(ixi|re)\\/|plucker|pocket|psp|symbian|treo|up\\.(browser|link)|vodafone|wap|windows (ce|phone)|xda|xiino).*";
	/**
	 * Only tested against the first six characters of the agent by isMobileUserAgent, so it
	 * recognises agents that begin with a device-maker token.
	 */
	private static final String MOBILE_PREFIX_REGEX = "(htc|lg|mot|nokia|samsun|sonyer|zte).*";
	/**
	 * Compiled on first use by isMobileUserAgent and reused afterwards.
	 */
	private static Pattern mobileAgentPattern = null;
	private static Pattern mobilePrefixPattern = null;
	/**
	 * Latch set by getDefaultConnection after the first failed attempt; once true, later calls
	 * return null without trying JNDI or the environment again while the class stays loaded.
	 */
	private static boolean databaseUnavailable = false;

	public static boolean isNullOrEmpty(String value)
	{
		return ((value == null) || (value.length() <= 0));
	}

	/**
	 * Case-insensitive comparison where two nulls are equal and a null against a non-null is not;
	 * a non-null value1 against a null value2 yields false through equalsIgnoreCase.
	 */
	public static boolean equalsNullSafe(String value1, String value2)
	{
		if (value1 == null)
		{
			return (value2 == null);
		}
		else
		{
			return value1.equalsIgnoreCase(value2);
		}
	}

	public static boolean equalsIgnoreCaseText(String value1, String value2)
	{
		return StringUtils2.equalsIgnoreCase(value1, value2);
	}

	public static String normalizeToken(String text)
	{
		return StringUtils2.toLower(text);
	}

	public static String transformText(String str)
	{
		return StringUtils2.transform(str);
	}

	public static String toOpsClassName(String content)
	{
		return formatOperationName(content, FORMAT_OPS);
	}

	public static String toColonName(String content)
	{
		return formatOperationName(content, FORMAT_COLON);
	}

	/**
	 * Turns a lower-camel operation name into an ops class path or a prefix:name pair by splitting
	 * at the first upper-case ASCII letter. Example: "dbQuery" has its first capital at index 2,
	 * so FORMAT_OPS gives normalizeToken("Db") + "ops." + "Query" and FORMAT_COLON gives
	 * normalizeToken("Db") + ":" + normalizeToken("Query"). Returns null for null or empty input,
	 * dotted names, names that start with A-Z or contain no capital, and any other format value.
	 */
	static String formatOperationName(String content, int format)
	{
		String pkgName = null;

		if ((content == null) || (content.length() == 0)) return (null);

		int iPos = content.lastIndexOf('.');

		// Despite its name, this ends up holding the index of the first upper-case ASCII letter,
		// since the loop breaks on the first hit.
		int iLastUpperChar = -1;
		char[] chars = content.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			if ((chars[i] >= 'A') && (chars[i] <= 'Z'))
			{
				iLastUpperChar = i;
				break;
			}
		}

		// Only undotted names whose first char is not A-Z are converted; a dotted or already
		// capitalised name falls through and null is returned.
		if ((iPos == -1) && ((chars[0] < 'A') || (chars[0] > 'Z')))
		{
			if ((iLastUpperChar != -1) && (iLastUpperChar != 0))
			{
				// For an ASCII lower-case letter, subtracting 32 gives its upper-case form; only
				// the prefix built from chars sees this change, while the suffix is taken from the
				// untouched content.
				chars[0] -= 32;
				if (format == FORMAT_OPS)
				{
					pkgName = Utils.normalizeToken(new String(chars, 0, iLastUpperChar)) + "ops." + content.substring(iLastUpperChar);
				}
				else if (format == FORMAT_COLON)
				{
					pkgName = Utils.normalizeToken(new String(chars, 0, iLastUpperChar)) + ":" + Utils.normalizeToken(content.substring(iLastUpperChar));
				}
			}
		}

		return (pkgName);
	}

	/**
	 * Reverses the ops naming for formatter classes: when the second-to-last dotted segment
	 * contains "Ops", the text before it, with its first letter lowered, is joined to the last
	 * segment. Example: "a.b.JsonOps.Writer" has segment "JsonOps", prefix "Json", giving "json" +
	 * "Writer" = "jsonWriter". A prefix of one char or one not starting with A-Z leaves the name
	 * unchanged. Formats 2, 3 and 4 then cut everything up to and including "rssbus.formatters."
	 * and lower-case the rest.
	 */
	public static String normalizeFormatterName(String content, int format)
	{
		String pkgName = content;
		String[] items = StringUtils2.split(content, '.');

		if (items.length > 1)
		{
			int iPos = items[items.length - 2].indexOf("Ops");
			if (iPos != -1)
			{
				char[] chars = items[items.length - 2].substring(0, iPos).toCharArray();
				if ((chars.length > 1) && (chars[0] >= 'A') && (chars[0] <= 'Z'))
				{
					chars[0] += 32;
					pkgName = new String(chars) + items[items.length - 1];
				}
			}
		}

		if ((format == 2) || (format == 3) || (format == 4))
		{
			int iPos = pkgName.indexOf("rssbus.formatters.");
			if (iPos != -1)
			{
				pkgName = pkgName.substring(iPos + "rssbus.formatters.".length()).toLowerCase();
			}
		}

		return (pkgName);
	}

	public static String getClassName(Visitable2 visitableGroup)
	{
		return (visitableGroup.getClass().getName());
	}

	/**
	 * Appends msg to options.logText with a leading tab and no newline, so entries build up as one
	 * tab-separated string; a null message or options is ignored.
	 */
	public static void appendLogLine(String msg, ConnectionOptions options)
	{
		if ((msg == null) || (options == null))
		{
			return;
		}

		if (options.logText == null)
		{
			options.logText = "";
		}

		options.logText += "\t" + msg;
	}

	/**
	 * Case-insensitive substring search over the text gathered by appendLogLine; false when
	 * nothing has been logged yet.
	 */
	static boolean containsLogText(String txt, ConnectionOptions options)
	{
		if ((txt == null) || (options == null))
		{
			return (false);
		}

		if (options.logText == null)
		{
			return (false);
		}

		if (options.logText.toLowerCase().indexOf(txt.toLowerCase()) != -1)
		{
			return (true);
		}
		else
		{
			return (false);
		}
	}

	/**
	 * Puts preChar in front of every occurrence of preChar and of each char listed in characters.
	 * Example: content a'b\c with characters {'\''} and preChar '\' gives a\'b\\c, the quote
	 * escaped and the backslash doubled.
	 */
	static String escapeChars(String content, char[] characters, char preChar)
	{
		String escapedString = "";

		for (int i = 0; i < content.length(); i++)
		{
			char chr = content.charAt(i);

			// preChar is checked first, so it is doubled even when it is not listed in characters.
			if (chr == preChar)
			{
				escapedString += preChar;
			}
			else
			{
				for (int j = 0; j < characters.length; j++)
				{
					if (chr == characters[j])
					{
						escapedString += preChar;
						break;
					}
				}
			}

			escapedString += chr;
		}

		return (escapedString);
	}

	/**
	 * Escapes text for XML content or attributes: the five markup characters become entities, tab,
	 * line feed and carriage return pass through, and chars above 0x7F become decimal character
	 * references, with a surrogate pair combined into one reference for its code point. Null in
	 * gives null out.
	 */
	static String escapeXml(String str)
	{
		char chr;

		if (str == null)
		{
			return null;
		}

		StringBuffer buffer = new StringBuffer(str.length());

		for (int i = 0; i < str.length(); i++)
		{
			chr = str.charAt(i);

			if (chr > 0x7F)
			{
				// A char at or above 0x100 needs a following char to test for a surrogate pair.
				// Example: the pair 0xD83D 0xDE00 becomes &#128512; and i++ skips the low half so
				// it is not escaped a second time.
				if ((chr >= 0x100) && (i < str.length() - 1))
				{
					if (i < str.length() - 1)
					{
						char cNext = str.charAt(i + 1);
						if (Character.isSurrogatePair(chr, cNext))
						{
							buffer.append("&#" + Character.toCodePoint(chr, cNext) + ";");
							i++;
						}
						else
						{
							buffer.append("&#" + ((int) chr) + ";");
						}
					}
				}
				else
				{
					buffer.append("&#" + ((int) chr) + ";");
				}
			}
			else if ((chr < 0x20) && ((chr == 0x9) || (chr == 0xA) || (chr == 0xD)))
			{
				// Tab, line feed and carriage return pass through as is; other control characters
				// below 0x20 reach the switch below and its default case copies them unchanged.
				buffer.append(chr);
			}
			else
			{
				switch (chr)
				{
				case '<':
					buffer.append("&lt;");
					break;
				case '>':
					buffer.append("&gt;");
					break;
				case '&':
					buffer.append("&amp;");
					break;
				case '"':
					buffer.append("&quot;");
					break;
				case '\'':
					buffer.append("&apos;");
					break;
				default:
					buffer.append(chr);
					break;
				}
			}
		}

		return buffer.toString();
	}

	/**
	 * Wraps text in \Q...\E so Pattern treats it literally. A literal \E inside would end the
	 * quote early, so each one is written as \E\\E\Q: close the quote, match a backslash and an E,
	 * reopen. Example: a\Eb becomes \Qa\E\\E\Qb\E. Null or empty input is returned unchanged.
	 */
	public static String quoteForRegex(String str)
	{
		String quotedString;

		if (isNullOrEmpty(str))
		{
			return (str);
		}

		if (str.indexOf("\\E") == -1)
		{
			return ("\\Q" + str + "\\E");
		}

		// Twice the input length is a rough starting capacity for the escaped text.
		StringBuffer buf = new StringBuffer(str.length() * 2);
		int iPos;
		int iLastPos = 0;
		buf.append("\\Q");

		while ((iPos = str.indexOf("\\E", iLastPos)) != -1)
		{
			buf.append(str.substring(iLastPos, iPos));
			iLastPos = iPos + 2;
			buf.append("\\E\\\\E\\Q");
		}

		buf.append(str.substring(iLastPos, str.length()));
		buf.append("\\E");

		quotedString = buf.toString();

		return (quotedString);
	}

	/**
	 * Looks up an embedded script by url in the SystemTableScripts singleton, returning null when
	 * no singleton is available.
	 */
	public static String resolveResource(String url) throws DatabaseException
	{
		SystemTableScripts systemTableScripts = SystemTableScripts.getInstance();
		if (systemTableScripts == null)
		{
			return null;
		}

		return systemTableScripts.getScript(url);
	}

	/**
	 * Splits a URL at the first '?', returns the part before it, and adds each decoded pair to
	 * queryParams under its key with '#' appended. A pair without '=' gets an empty value, and a
	 * pair whose key decodes to empty is skipped. Example: "x.rsb?a=1&b&=2" returns "x.rsb" and
	 * adds a# = "1" and b# = "", while "=2" is dropped.
	 */
	public static String extractQueryParams(String urlWithParams, Appender queryParams)
	{
		String queryString = "";
		String baseUrl = urlWithParams;
		String key, value;

		int iPos = urlWithParams.indexOf('?');
		if (iPos != -1)
		{
			baseUrl = urlWithParams.substring(0, iPos);
			queryString = urlWithParams.substring(iPos + 1);

			String[] queryParts = queryString.split("&");

			for (int i = 0; i < queryParts.length; i++)
			{
				// The limit of 2 keeps later '=' signs inside the value, so "a=b=c" yields key a
				// and value b=c.
				String[] subParts = queryParts[i].split("=", 2);

				key = decodeUrlPart(subParts[0]);

				if (key.equals(""))
				{
					continue;
				}

				if (subParts.length > 1)
				{
					value = decodeUrlPart(subParts[1]);
				}
				else
				{
					value = "";
				}

				queryParams.addValue(key + "#", value);
			}
		}

		return (baseUrl);
	}

	/**
	 * The URL of the request the current thread serves (see SessionContextHolder), without its
	 * query string; "" when the thread serves no request.
	 */
	public static String getBaseUrl()
	{
		// Both a missing session and a session without a URL give "", so callers can concatenate
		// the result without a null check.
		SessionContext2 session = SessionContextHolder.get();
		if ((session == null) || (session.getUrl() == null))
		{
			return "";
		}

		String url = session.getUrl();
		int iPos = url.indexOf('?');
		return (iPos == -1) ? url : url.substring(0, iPos);
	}

	/**
	 * Formats the current time as a UTC timestamp of the shape yyyy-MM-ddTHH:mm:ssZ to whole
	 * seconds. Calendar months are zero-based, hence the +1, and padNumber turns a single digit
	 * such as 3 into 03.
	 */
	public static String currentTimestamp()
	{
		String date = "";
		Date now = new Date();
		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		cal.setTime(now);
		date += cal.get(Calendar.YEAR) + "-";
		date += Utils.padNumber(cal.get(Calendar.MONTH) + 1, 2) + "-";
		date += Utils.padNumber(cal.get(Calendar.DAY_OF_MONTH), 2) + "T";
		date += Utils.padNumber(cal.get(Calendar.HOUR_OF_DAY), 2) + ":";
		date += Utils.padNumber(cal.get(Calendar.MINUTE), 2) + ":";
		date += Utils.padNumber(cal.get(Calendar.SECOND), 2) + "Z";
		return (date);
	}

	/**
	 * Same layout as currentTimestamp for a millisecond value, such as the result of
	 * File.lastModified in addOperationInfo.
	 */
	static String formatTimestamp(long val)
	{
		String date = "";
		Date now = new Date(val);
		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		cal.setTime(now);
		date += cal.get(Calendar.YEAR) + "-";
		date += Utils.padNumber(cal.get(Calendar.MONTH) + 1, 2) + "-";
		date += Utils.padNumber(cal.get(Calendar.DAY_OF_MONTH), 2) + "T";
		date += Utils.padNumber(cal.get(Calendar.HOUR_OF_DAY), 2) + ":";
		date += Utils.padNumber(cal.get(Calendar.MINUTE), 2) + ":";
		date += Utils.padNumber(cal.get(Calendar.SECOND), 2) + "Z";
		return (date);
	}

	/**
	 * Joins every name in queryParams as key=value pairs separated by '&', in the order getNames
	 * returns them, URL-encoding both sides; the first pair gets no leading '&'.
	 */
	static String buildQueryString(Appender queryParams)
	{
		StringBuffer queryString = new StringBuffer();
		String key, value;

		Vector keys = queryParams.getNames((String) null, false);
		for (int i = 0; i < keys.size(); i++)
		{
			key = (String) keys.elementAt(i);
			value = queryParams.findString(key, false);

			if (i != 0)
			{
				queryString.append('&');
			}

			// Keys and values are URL-encoded so that special characters survive in the output.
			queryString.append(encodeUrlPart(key));
			queryString.append('=');
			queryString.append(encodeUrlPart(value));
		}

		return (queryString.toString());
	}

	/**
	 * Resolves source without an execution context, so resolveUrlResource skips the
	 * embedded-script check and the item-path lookup that need one.
	 */
	public static OperationDefinition openResourceNoContext(String url, String source) throws DatabaseException
	{
		return (Utils.resolveUrlResource((ScriptExecutionContext) null, url, source));
	}

	/**
	 * Wraps url in a ResultCollector when the context's settings ask to collect results, otherwise
	 * in a ResourceSource2; a null context takes the second path.
	 */
	public static OperationDefinition openResource(ScriptExecutionContext context, String url) throws DatabaseException
	{
		OperationDefinition resourceFeed;

		if ((context != null) && (context.getSettings().collectResults))
		{
			resourceFeed = new ResultCollector(context, url);
		}
		else
		{
			resourceFeed = new ResourceSource2(context, url);
		}

		return (resourceFeed);
	}

	/**
	 * Same choice as openResource, with a second string passed to the feed; resolveUrlResource
	 * supplies either the item's parent directory or the calling URL there.
	 */
	public static OperationDefinition openResourceWithArgs(ScriptExecutionContext context, String url, String source) throws DatabaseException
	{
		OperationDefinition resourceFeed;

		if ((context != null) && (context.getSettings().collectResults))
		{
			resourceFeed = new ResultCollector(context, url, source);
		}
		else
		{
			resourceFeed = new ResourceSource2(context, url, source);
		}

		return (resourceFeed);
	}

	public static OperationDefinition resolveUrlResource(ScriptExecutionContext context, String url, String source) throws DatabaseException
	{
		OperationDefinition resourceFeed = null;
		boolean scriptExists;

		// An empty source cannot be routed, so it fails with rsb:url_check instead of falling
		// through to RemoteOperation.
		if ((source == null) || (source.length() <= 0))
		{
			throw new DatabaseException("rsb:url_check", "The URL was null or empty.");
		}

		int argsPos = source.indexOf('?');
		String lowerUrl = source.toLowerCase();
		if (argsPos != -1)
		{
			lowerUrl = lowerUrl.substring(0, argsPos);
		}

		if ((context != null) && (context.getSettings().checkEmbeddedScripts))
		{
			scriptExists = false;

			if ((context.getSettings().systemDirectory != null) && (context.getSettings().systemDirectory.length() > 0))
			{
				String fileName = resolvePath(context.getSettings().systemDirectory, lowerUrl);
				if (new File(fileName).exists())
				{
					scriptExists = true;
				}
			}

			if (!scriptExists)
			{
				// check if the resource exists in embedded scripts.
				if ((SystemTableScripts.getInstance() != null) && (SystemTableScripts.getInstance().getScript(lowerUrl.toUpperCase()) != null))
				{
					// resource exists. rewrite the url.
					source = "resource://" + source.toUpperCase();
					lowerUrl = source.toLowerCase();
				}
			}
		}

		if (lowerUrl.startsWith("http://") || lowerUrl.startsWith("https://"))
		{
			// ProviderSession.useNativeCaller picks between the two HTTP feed classes.
			if (ProviderSession.useNativeCaller)
			{
				resourceFeed = new RemoteFeedExecutor(source);
			}
			else
			{
				resourceFeed = new RemoteFeedCall(source);
			}
		}
		else if (lowerUrl.startsWith("rsbcache://local/"))
		{
			resourceFeed = new SavedFeedHandler(source);
		}
		else if (lowerUrl.startsWith("file://"))
		{
			String fullPath = Utils.resolveRelativePath(context, url, source.substring("file://".length()));
			resourceFeed = new FileFeed("file://" + fullPath);
		}
		else if (lowerUrl.startsWith("resource://") || lowerUrl.startsWith("jar://"))
		{
			// Both .rsb and .rsd resources are accepted here; any other extension fails with
			// rsb:call.
			if (lowerUrl.endsWith(".rsb") || lowerUrl.endsWith(".rsd"))
			{
				resourceFeed = Utils.openResource(context, source);
			}
			else
			{
				throw new DatabaseException("rsb:call", "Only .rsb resources can be executed using a resource:// call.");
			}
		}
		else if (lowerUrl.startsWith("compiled://") || lowerUrl.startsWith("template://") || lowerUrl.endsWith(".xlsx") || lowerUrl.endsWith(".xltx"))
		{
			// The argument order differs from the other calls: source becomes the feed URL and the
			// caller's url is passed as the second argument.
			resourceFeed = Utils.openResourceWithArgs(context, source, url);
		}
		else if (lowerUrl.startsWith("database://"))
		{
			resourceFeed = Utils.openResource(context, source);
		}
		else if (lowerUrl.endsWith(".rsb") || lowerUrl.endsWith(".rst") || lowerUrl.endsWith(".rsd") || lowerUrl.endsWith(".rsc") || lowerUrl.endsWith(".rse"))
		{
			// relative path of the current path in the stack.
			String fileName = Utils.resolveRelativePath(context, url, source);

			// With a context, the resolved file goes through resolveItemPath, which may redirect
			// it via the path-resolver script and returns the item's parent directory in
			// itemPath.value.
			if (context != null)
			{
				KeyValuePair4 itemPath = Utils.resolveItemPath(context, fileName);

				FileRouter fs = new FileRouter(context);

				// profilePath names a file called .rst in the item's own directory.
				String profilePath = Utils.resolveRelativePath(context, itemPath.value, ".rst");
				try
				{
					// The profile applies only when the item itself is not .rst, the profile
					// exists on disk or inline, and lowerUrl ends with .rst. Then the original
					// item path is stored as "content" in the _master item, _master is registered
					// as an interceptor, and the profile replaces the item as the script to open.
					if (!fs.getExtension(fileName).equals(".rst") && (fs.exists(profilePath, null) || (context.getInlineScript(profilePath) != null))
							&& lowerUrl.endsWith(".rst"))
					{
						// run the .rst profile with the item as its content.
						Appender uriParams = context.getOrCreateItem("_master");
						context.options.interceptors.add("_master");
						uriParams.setValue("content", itemPath.key);
						itemPath.key = profilePath;
					}

					// The item is opened with its parent directory only if it exists on disk or as
					// an inline script; otherwise resourceFeed stays null for the fallback below.
					if (fs.exists(itemPath.key, "") || (context.getInlineScript(itemPath.key) != null))
					{
						resourceFeed = Utils.openResourceWithArgs(context, itemPath.key, itemPath.value);
					}
				}
				catch (IOException | DatabaseException ex)
				{

				}
			}

			// Reached with no context, when the item was not found, or after a caught IO or
			// database error: the resolved path is opened directly without the parent-directory
			// argument.
			if (resourceFeed == null)
			{
				resourceFeed = Utils.openResource(context, fileName);
			}
		}
		else
		{
			// Any other source, such as a name with no recognised scheme or extension, is treated
			// as a remote operation.
			resourceFeed = new RemoteOperation(source);
		}

		return (resourceFeed);
	}

	/**
	 * Opens the registered item for the given path, if there is one, and applies the given query and page parts to it.
	 */
	public static ResponseSource executeRsbItem(ScriptExecutionContext context, String url, String queryPart, String pagePart)
	{
		ResponseSource cachedRst = null;

		try
		{
			// The key uses the path relative to the application root, falling back to url when
			// that is empty, and joins CodeWriter's path and class name for it with a dot.
			String itemPath = Utils.toRelativePath(url);
			if (Utils.isNullOrEmpty(itemPath))
			{
				itemPath = url;
			}

			String key = CodeWriter.toPath(itemPath) + "." + CodeWriter.classNameFromFile(itemPath);
			// The script is fetched and the query and page parts applied only when the data source
			// returns a record for this key; a DatabaseException at any step yields null.
			if (context.getDataSource().getRecord(key, 5) != null)
			{
				cachedRst = context.getSourceScript(key);
				ResourceReference.apply(context, cachedRst, queryPart, pagePart);
			}
		}
		catch (DatabaseException ex)
		{
		}

		return cachedRst;
	}

	/**
	 * Builds a ScriptParser for an item, preferring inline script text registered on the context
	 * over the file system. Returns null when there is no inline text and the path is empty, the
	 * file does not exist, or an IOException occurs while checking or parsing; only IOException is
	 * caught here.
	 */
	public static ScriptParser openFileItem(ScriptExecutionContext context, String itemPath, String itemName) throws DatabaseException
	{
		ScriptParser sp = null;

		String fileContent = context.getInlineScript(itemPath);
		if (fileContent != null)
		{
			// Inline text is handed to load directly, so no file access happens for inline
			// scripts.
			sp = new ScriptParser((ScriptExecutionContext) null);
			sp.load(itemName, itemPath, fileContent, null, null);
		}
		else if (!StringUtils2.isEmpty(itemPath))
		{
			try
			{
				FileRouter fs = new FileRouter((ScriptExecutionContext) null);
				if (fs.exists(itemPath, ""))
				{
					sp = new ScriptParser(itemPath, itemName);
					sp.parse();
				}
			}
			catch (IOException ex)
			{
			}
		}

		return (sp);
	}

	/**
	 * Returns the absolute path of the parent directory; a bare name with no parent, such as
	 * "a.rsb", comes back unchanged.
	 */
	public static String getParentDirectory(String fileName)
	{
		String parentPath = fileName;
		File file = new File(fileName);
		if (file.getParentFile() != null)
		{
			parentPath = file.getParentFile().getAbsolutePath();
		}

		return (parentPath);
	}

	/**
	 * Returns the item path in key, with its query string reattached, and its parent directory in
	 * value. When a path-resolver script is configured and the file is missing or is a directory
	 * and has no inline script, that script is asked for the real path. Its input is the path
	 * relative to the application directory, without a leading ~/; if the first row has isfound
	 * true, its path replaces the file name before the query string is added back.
	 */
	public static KeyValuePair4 resolveItemPath(ScriptExecutionContext context, String itemPath) throws DatabaseException
	{
		KeyValuePair4 itemPathPair = new KeyValuePair4();

		// An empty path yields a pair with both fields left as KeyValuePair4 initialises them.
		if (Utils.isNullOrEmpty(itemPath))
		{
			return (itemPathPair);
		}

		String fileName = itemPath;
		String queryString = "";
		int iPos = itemPath.indexOf('?');
		if (iPos != -1)
		{
			fileName = itemPath.substring(0, iPos);
			queryString = itemPath.substring(iPos);
		}

		try
		{
			FileRouter fs = new FileRouter(context);
			boolean fileExists = true;

			if (!Utils.isNullOrEmpty(ProviderSession.pathResolverScript))
			{
				if (!fs.exists(fileName, "") || fs.getType(fileName, "").equals("dir"))
				{
					if (context.getInlineScript(fileName) == null)
					{
						fileExists = false;
					}
				}

				if (!fileExists)
				{
					// ask the path resolver script where the item is.
					String fullPath = fileName;
					if (!new File(fullPath).isAbsolute())
					{
						fullPath = Utils.resolveWorkingPath(context, fullPath);
					}

					// context.options.socketFactory serves as the base directory here, as it does
					// for ~ in resolveRelativePath; backslashes become '/' and a trailing slash is
					// ensured before the prefix test below.
					String appPath = context.options.socketFactory.replaceAll("\\\\", "/");
					if (!appPath.endsWith("/"))
					{
						appPath += "/";
					}

					String relativePath = fullPath.replaceAll("\\\\", "/");

					if (relativePath.startsWith(appPath))
					{
						relativePath = relativePath.substring(appPath.length());
					}

					if (relativePath.startsWith("~/"))
					{
						// remove ~/
						relativePath = relativePath.substring(2);
					}

					// The resolver runs in a child context whose options come from
					// ConnectionOptions.copy with caller cleared, instead of running on the
					// caller's own options object.
					ScriptExecutionContext sysContext = context.createChild(context.getEngine(), context.variables, context.owner);
					sysContext.options = ConnectionOptions.copy(context.options);
					sysContext.options.caller = null;

					RecordStore operations = new ProcedureInvoker(sysContext);

					if (!ConnectionOptions.isFlag(0))
					{
						MetadataTable row = operations.getSnapshot();
						row.setValue("path", relativePath);

						// When the thread serves a request, its app path and file path are sent to
						// the resolver as well.
						ConnectionProperties2 options = (SessionContextHolder.get() == null) ? null : SessionContextHolder.get().getOptions();

						if (options != null)
						{
							row.setValue("apppath", options.getAppPath());
							row.setValue("filepath", options.getFilePath());
						}

						MetadataTable[] rows = operations.listValues(ProviderSession.pathResolverScript, row);
						// Only the first row counts, and only when its isfound column parses as
						// true; otherwise the original file name is kept.
						if ((rows != null) && (rows.length > 0) && StringUtils2.parseBool(rows[0].getValue("isfound"), false))
						{
							// save corrected file path.
							fileName = rows[0].getValue("path");
						}
					}
				}
			}
		}
		catch (IOException ex)
		{
		}

		// An IOException while probing leaves fileName unchanged, so the pair falls back to the
		// original path.
		itemPathPair.key = fileName + queryString;
		itemPathPair.value = Utils.getParentDirectory(fileName);

		return (itemPathPair);
	}

	/**
	 * Rebuilds the request URL from the scheme, host, a port only when it is not the scheme
	 * default, and the path parts given by HostParser. No request on the thread, or any exception,
	 * gives "".
	 */
	public static String getHomeUrl()
	{
		String urlHome = "";

		if (SessionContextHolder.get() != null)
		{
			try
			{
				ConnectionProperties2 options = SessionContextHolder.get().getOptions();
				HostParser uri = new HostParser(options.getRequestUrl());
				String port = "";

				if (!uri.isDefaultPort())
				{
					port = ":" + uri.getPort();
				}

				urlHome = uri.getScheme() + "://" + uri.getHost() + port + uri.getPath();
			}
			catch (Exception ioe)
			{
			}
		}

		return (urlHome);
	}

	/**
	 * Like getHomeUrl but ends with the application path from the request options instead of the
	 * request path, giving the root URL of the application.
	 */
	public static String getAppUrl()
	{
		String urlApp = "";

		if (SessionContextHolder.get() != null)
		{
			ConnectionProperties2 options = SessionContextHolder.get().getOptions();
			try
			{
				HostParser uri = new HostParser(options.getRequestUrl());
				String port = "";

				if (!uri.isDefaultPort())
				{
					port = ":" + uri.getPort();
				}

				urlApp = uri.getScheme() + "://" + uri.getHost() + port + options.getAppPath();
			}
			catch (Exception ioe)
			{
			}
		}

		return (urlApp);
	}

	/**
	 * Maps an item path through a FileRouter with no context; any exception becomes null.
	 */
	public static String resolveResourcePath(String itemPath)
	{
		FileRouter fs = new FileRouter((ScriptExecutionContext) null);

		try
		{
			return fs.resolve(itemPath);
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	/**
	 * Two nulls are equal and one null is not; otherwise lengths are compared and then each byte,
	 * stopping at the first difference.
	 */
	public static boolean bytesEqual(byte[] bytes1, byte[] bytes2)
	{
		if (bytes1 == null && bytes2 == null)
		{
			return (true);
		}
		else if (bytes1 == null || bytes2 == null)
		{
			return (false);
		}
		else
		{
			if (bytes1.length != bytes2.length)
			{
				return (false);
			}

			for (int i = 0; i < bytes1.length; i++)
			{
				if (bytes1[i] != bytes2[i])
				{
					return (false);
				}
			}

			return (true);
		}
	}

	/**
	 * SHA-1 digest of the text converted by StringUtil2.toBytes; any failure, including a missing
	 * algorithm, becomes a DatabaseException.
	 */
	public static byte[] hashText(String str) throws DatabaseException
	{
		byte[] encBytes = StringUtil2.toBytes(str);
		byte[] hash = null;

		try
		{
			MessageDigest mdAlgoritmo = MessageDigest.getInstance("SHA1");
			hash = mdAlgoritmo.digest(encBytes);
		}
		catch (Exception ex)
		{
			throw new DatabaseException("rsbSignScript", "Could not compute hash.");
		}

		return (hash);
	}

	/**
	 * Same as hashText for bytes the caller already has.
	 */
	public static byte[] hashBytes(byte[] inBytes) throws DatabaseException
	{
		byte[] hash = null;

		try
		{
			MessageDigest mdAlgoritmo = MessageDigest.getInstance("SHA1");
			hash = mdAlgoritmo.digest(inBytes);
		}
		catch (Exception ex)
		{
			throw new DatabaseException("rsbSignScript", "Could not compute hash.");
		}

		return (hash);
	}

	/**
	 * isText true reads with the platform default charset, passed on as an empty name; false reads
	 * UTF-8 with a leading byte order mark removed.
	 */
	public static String readTextFile(RecordStore dataSet, String fileName, boolean isText) throws DatabaseException
	{
		String charsetName;

		if (isText)
		{
			charsetName = "";
		}
		else
		{
			charsetName = "utf-8";
		}

		return (readTextFileWithCharset(dataSet, fileName, charsetName));
	}

	/**
	 * Reads the whole file in 200K-char chunks through a FileRouter bound to the data set's
	 * context, or to no context when dataSet is null. An IOException, including an unknown charset
	 * name, becomes a DatabaseException that names the file; the stream is closed on every path
	 * and close errors are ignored.
	 */
	public static String readTextFileWithCharset(RecordStore dataSet, String fileName, String charsetName) throws DatabaseException
	{
		StringBuilder output = new StringBuilder();
		InputStream istream = null;

		try
		{
			ScriptExecutionContext context = null;
			if (dataSet != null)
			{
				// The cast means a non-null dataSet must be a ProcedureInvoker.
				context = ((ProcedureInvoker) dataSet).getContext();
			}
			istream = new FileRouter(context).open(fileName, "r", false);
			BufferedReader txtReader = openReader(istream, charsetName);

			char[] buffer = new char[200 * 1024];
			int iRead = 0;

			while ((iRead = txtReader.read(buffer, 0, buffer.length)) > 0)
			{
				output.append(buffer, 0, iRead);
			}
		}
		catch (IOException ex)
		{
			throw new DatabaseException("CRSBUtils", "Could not read the file " + fileName + ". " + SqlException2.messageOf(ex));
		}
		finally
		{
			try
			{
				if (istream != null)
				{
					istream.close();
				}
			}
			catch (Exception ex)
			{
			}
		}
		return output.toString();
	}

	/**
	 * Reads as UTF-8 with byte order mark skipping, via readTextFile with isText false.
	 */
	public static String readTextFileDefault(RecordStore dataSet, String fileName) throws DatabaseException
	{
		return (readTextFile(dataSet, fileName, false));
	}

	/**
	 * An empty charset name uses the platform default, UTF-8 in any letter case uses
	 * BomSkippingReader, and any other name is looked up, so an unknown name throws
	 * UnsupportedEncodingException.
	 */
	public static BufferedReader openReader(InputStream istream, String charsetName) throws UnsupportedEncodingException
	{
		InputStreamReader inputReader = null;
		if (Utils.isNullOrEmpty(charsetName))
		{
			// default system charset.
			inputReader = new InputStreamReader(istream);
		}
		else if (Utils.equalsIgnoreCaseText(charsetName, "UTF-8"))
		{
			// skips a leading byte order mark ('\ufeff').
			inputReader = new BomSkippingReader(istream);
		}
		else
		{
			inputReader = new InputStreamReader(istream, charsetName);
		}

		return (new BufferedReader(inputReader));
	}

	static class BomSkippingReader extends InputStreamReader
	{

		/**
		 * Cleared once a byte order mark has been skipped; while it is set, bulk reads route their
		 * first character through read().
		 */
		private boolean bomPending = true;

		public BomSkippingReader(InputStream in) throws UnsupportedEncodingException
		{
			super(in, "UTF-8");
		}

		@Override
		public int read() throws IOException
		{
			int res = super.read();
			if (bomPending && res == '\ufeff')
			{
				res = super.read();
				bomPending = false;
			}

			return res;
		}

		@Override
		public int read(char[] cbuf, int off, int len) throws IOException
		{

			// Bulk read operations are much more efficient, if real read has
			// already
			// occurred.
			if (!bomPending)
			{
				return super.read(cbuf, off, len);
			}
			else
			{
				// Arguments are checked here because this path writes into cbuf itself before
				// delegating.
				if (off < 0 || off > cbuf.length || len < 0 || off + len > cbuf.length)
				{
					throw new IndexOutOfBoundsException();
				}

				if (len == 0)
				{
					return 0;
				}

				// Read-ahead first char, should be -1, '\ufeff' or something
				// else.
				int c = read();

				// EOF?
				if (c == -1)
				{
					return -1;
				}

				cbuf[off] = (char) c;

				if (len == 1)
				{
					return 1;
				}
				else
				{
					// Read the remaining characters using bulk read operation.
					int n = super.read(cbuf, off + 1, len - 1);
					// When the bulk read gives -1 or 0 after one char was stored, 1 is returned so
					// the caller still gets that char; end of stream then shows on the next call.
					if (n > 0)
					{
						return n + 1;
					}
					else
					{
						// Something goes wrong, but at least we've fetched a
						// character.
						return 1;
					}
				}
			}
		}
	}

	/**
	 * Concatenates the two texts, takes their MD5 digest using the platform charset and encodes it
	 * with encodeBytes; if MD5 is unavailable the plain bytes are encoded instead.
	 */
	static String md5Key(ScriptExecutionContext context, String text1, String text2)
	{
		String keyPlain = text1 + text2;

		byte[] md5 = null;
		try
		{
			MessageDigest mdAlgoritmo = MessageDigest.getInstance("MD5");
			md5 = mdAlgoritmo.digest(keyPlain.getBytes());
		}
		catch (NoSuchAlgorithmException ex)
		{
			md5 = null;
		}

		if (md5 == null)
		{
			// MD5 does not exist. so return plain text.
			md5 = keyPlain.getBytes();
		}

		return (Utils.encodeBytes(md5));
	}

	/**
	 * Key that changes when the file changes: the name plus the last-modified value from the
	 * context's file.service, passed to md5Key. If the time cannot be read, the key depends on the
	 * name alone.
	 */
	static String fileCacheKey(ScriptExecutionContext context, String fileName)
	{
		String lastModified = "";

		FileRouter fs = (FileRouter) context.getService("file.service");
		try
		{
			lastModified += fs.getLastModified(fileName);
		}
		catch (Exception ex)
		{

		}
		return (Utils.md5Key(context, fileName, lastModified));
	}

	/**
	 * Text after the last dot, without the dot; null when there is no dot or the only dot is the
	 * first char, so ".rst" gives null and "a.b.rsb" gives "rsb".
	 */
	public static String getExtension(String fileName)
	{
		int iPos = fileName.lastIndexOf('.');
		if (iPos > 0)
		{
			return (fileName.substring(iPos + 1));
		}
		else
		{
			return (null);
		}
	}

	/**
	 * Maps a ~ path through the request context when there is one, then returns the last path
	 * segment. Example: "dir/a.rsb?x" gives "a.rsb?x", since a query string is kept.
	 */
	public static String getFileName(String fileName)
	{
		SessionContext2 context = SessionContextHolder.get();

		if ((context != null) && (fileName.startsWith("~")))
		{
			fileName = context.mapPath(fileName);
		}

		return (new File(fileName).getName());
	}

	/**
	 * Canonical path where possible, the absolute path when resolving it fails with an
	 * IOException.
	 */
	public static String getCanonicalPath(String fileName)
	{
		String shortPath;
		File file = new File(fileName);
		try
		{
			shortPath = file.getCanonicalPath();
		}
		catch (IOException ioex)
		{
			shortPath = file.getAbsolutePath();
		}

		return (shortPath);
	}

	/**
	 * Integer value, or 0 when the text is null or not a decimal int, so "0" and "abc" both give
	 * 0.
	 */
	static int parseIntOrZero(String value)
	{
		int port = 0;
		try
		{
			port = Integer.parseInt(value);
		}
		catch (Exception ignored)
		{
		}
		return port;
	}

	/**
	 * Replaces a trailing .rsb of the file name with the given extension and drops the directory,
	 * e.g. ("dir/a.rsb", "rst") gives "a.rst"; any other name gives null.
	 */
	public static String replaceRsbExtension(String fileName, String extension)
	{
		String childName = null;
		String itemName = Utils.getFileName(fileName);
		if ((itemName != null) && itemName.endsWith(".rsb"))
		{
			childName = itemName.substring(0, itemName.length() - ".rsb".length()) + "." + extension;
		}

		return (childName);
	}

	/**
	 * Walks up the parents of path and returns the topmost one: "/a/b" gives "/", a relative "a/b"
	 * gives "a", and a path with no parent, such as "a", gives "".
	 */
	public static String getRootPath(String path)
	{
		String drive;
		File file = new File(path);
		if (file.getParentFile() != null)
		{
			for (;;)
			{
				file = file.getParentFile();
				if (file.getParentFile() == null)
				{
					break;
				}
			}
			drive = file.getPath();
		}
		else
		{
			drive = "";
		}

		return (drive);
	}

	/**
	 * Renders the printStackTrace output of ex into a string.
	 */
	public static String getStackTrace(Throwable ex)
	{
		StringWriter buffer = new StringWriter();
		PrintWriter pw = new PrintWriter(buffer, true);
		ex.printStackTrace(pw);
		pw.flush();
		buffer.flush();
		return (buffer.toString());
	}

	public static String stripQuery(String name)
	{
		int queryPos = name.indexOf('?');
		// remove the uri query args in name.
		if (queryPos != -1)
		{
			name = name.substring(0, queryPos);
		}
		return name;
	}

	/**
	 * encodeText and encodeBytes pair with decodeText and decodeBytes around StringUtils2's
	 * encoding: text becomes UTF-8 bytes first, and decoding errors come back from unpackText and
	 * unpackBytes as "" or an empty array instead of exceptions.
	 */
	static String encodeText(String str)
	{
		return (StringUtils2.asText(StringUtils2.encode(TextUtil.toUtf8(str), false)));
	}

	static String encodeBytes(byte[] bytes)
	{
		return (StringUtils2.asText(StringUtils2.encode(bytes, false)));
	}

	/**
	 * The encoded text is taken as UTF-8 bytes before it is unpacked.
	 */
	static String decodeText(String str)
	{
		return (Utils.unpackText(TextUtil.toUtf8(str)));
	}

	static String decodeToString(String str)
	{
		return (StringUtil2.fromBytes(Utils.decodeBytes(str)));
	}

	static byte[] decodeBytes(String str)
	{
		return (Utils.unpackBytes(TextUtil.toUtf8(str)));
	}

	public static String unpackText(byte[] bytes)
	{
		try
		{
			return (StringUtil2.fromBytes(StringUtils2.unpack(bytes)));
		}
		catch (EngineException2 ex)
		{
			return ("");
		}
	}

	public static byte[] unpackBytes(byte[] bytes)
	{
		try
		{
			return (StringUtils2.unpackRaw(bytes));
		}
		catch (EngineException2 ex)
		{
			return (new byte[0]);
		}
	}

	/**
	 * Left-pads with zeros up to len characters; longer numbers are returned whole. Example: (7,
	 * 2) gives "07" and (123, 2) gives "123".
	 */
	public static String padNumber(int num, int len)
	{
		String pNumber = num + "";

		if (pNumber.length() >= len)
		{
			return (pNumber);
		}

		String prePends = "";
		for (int i = 0; i < len - pNumber.length(); i++)
		{
			prePends += "0";
		}

		return (prePends + pNumber);
	}

	/**
	 * Lower-cases ASCII letters and keeps digits; any other character, including a space or a
	 * non-ASCII letter, makes the whole result null. An empty string gives "".
	 */
	public static String toLowerAlnum(String text)
	{
		if (text == null)
		{
			return (null);
		}

		String str = "";
		for (int i = 0; i < text.length(); i++)
		{
			char chr = text.charAt(i);

			if ((chr >= 'A') && (chr <= 'Z'))
			{
				str += (char) (chr + 32);
			}
			else if (((chr >= 'a') && (chr <= 'z')) || ((chr >= '0') && (chr <= '9')))
			{
				str += chr;
			}
			else
			{
				return (null);
			}
		}

		return (str);
	}

	/**
	 * This function makes a lower case identifier from the specified text. Characters that are not letters or digits become '_', or 'a' if
	 * they are the first character.
	 */
	public static String toIdentifier(String text)
	{
		if (text == null)
		{
			return (null);
		}

		String str = "";
		for (int i = 0; i < text.length(); i++)
		{
			char chr = text.charAt(i);

			if ((chr >= 'A') && (chr <= 'Z'))
			{
				str += (char) (chr + 32);
			}
			else if (((chr >= 'a') && (chr <= 'z')) || ((chr >= '0') && (chr <= '9')))
			{
				str += chr;
			}
			else if (i == 0)
			{
				// Example: "9 Lives!" gives "9_lives_" because '9' is a digit, while " x" gives
				// "ax" because a first non-alphanumeric char becomes 'a' rather than '_'.
				str += 'a';
			}
			else
			{
				str += '_';
			}
		}

		return (str);
	}

	/**
	 * True when Integer.parseInt accepts the text, so a leading sign is allowed but spaces,
	 * decimals and values beyond int range are not; null gives false.
	 */
	static boolean isInteger(String val)
	{
		boolean result = false;
		try
		{
			Integer.parseInt(val);
			result = true;
		}
		catch (Exception ignored)
		{
		}

		return result;
	}

	static boolean hasText(String text)
	{
		if ((text == null) || (text.equals("")))
		{
			return (false);
		}
		else
		{
			return (true);
		}
	}

	/**
	 * Case-insensitive parse of an item name, served from the lower-case cache.
	 */
	static QueryParams parseItemName(String itemName)
	{
		return Utils.parseItemNameCached(itemName, false);
	}

	/**
	 * Cached front for parseItemNameUncached with one LRU cache per case mode. A cache error
	 * counts as a miss. Only successful parses are stored, so an invalid name is parsed again on
	 * every call.
	 */
	static QueryParams parseItemNameCached(String itemName, boolean isCaseSensitive)
	{
		QueryParams queryParams;
		LRUCache<String, QueryParams> cache = isCaseSensitive ? caseSensitiveCache : lowerCaseCache;
		QueryParams[] outVal = new QueryParams[1];
		boolean successful;

		try
		{
			successful = cache.tryGet(itemName, outVal);
		}
		catch (DatabaseException nme)
		{
			successful = false;
		}

		if (successful)
		{
			queryParams = outVal[0];
		}
		else
		{
			queryParams = Utils.parseItemNameUncached(itemName, isCaseSensitive);
			if (queryParams != null)
			{
				cache.put(itemName, queryParams);
			}
		}

		return (queryParams);
	}

	/*
	 * This function splits an item name of the form prefix:name#index into its parts. A leading '@' marks an alias.
	 */
	static QueryParams parseItemNameUncached(String itemName, boolean caseSensitive)
	{
		QueryParams retVal = null;
		if ((itemName == null) || (itemName.equals("")))
		{
			return (retVal);
		}

		// chars collects the current segment; idx is reset at the prefix ':' and at '#', and each
		// segment is copied out with new String(chars, 0, idx).
		char[] chars = new char[itemName.length()];
		int idx = 0;
		int state = Utils.STATE_NONE;
		char chr;
		boolean isNamespaceAllowed = true;
		QueryParams tempArgs;

		retVal = new QueryParams();

		for (int i = 0; i < itemName.length(); i++)
		{
			chr = itemName.charAt(i);

			// Lower-case letters, '_', '-' and '@' are kept as they are; '@' marks an alias only
			// at position 0.
			if (((chr >= 'a') && (chr <= 'z')) || (chr == '_') || (chr == '-') || (chr == '@'))
			{
				if ((i == 0) && (chr == '@'))
				{
					state = Utils.STATE_ALIAS;
					retVal.isAlias = true;
				}
				else
				{
					if (state == Utils.STATE_INDEX)
					{
						// You can't embed alphabetical data in an index.
						return (null);
					}

					chars[idx++] = chr;
				}
			}
			else if ((chr >= 'A') && (chr <= 'Z'))
			{
				if (state == Utils.STATE_INDEX)
				{
					// You can't embed alphabetical data in an index.
					return (null);
				}

				if (state != Utils.STATE_ALIAS)
				{
					// Outside an alias, upper-case letters are lowered unless caseSensitive;
					// adding 32 maps 'A'-'Z' to 'a'-'z'.
					chars[idx++] = (caseSensitive) ? chr : (char) (chr + 32);
				}
				else
				{
					// Don't modify the alias.
					chars[idx++] = chr;
				}
			}
			else if ((chr >= '0') && (chr <= '9'))
			{
				chars[idx++] = chr;
			}
			else if (chr == ':')
			{
				// The first ':' ends the prefix; later colons, in the NAME state, stay part of the
				// name. Example: "data:x:y" gives prefix data and name x:y.
				if ((state == Utils.STATE_NONE) || (state == Utils.STATE_ALIAS))
				{
					retVal.prefix = (idx > 0) ? new String(chars, 0, idx) : null;
					idx = 0;
					state = Utils.STATE_NAME;
				}
				else
				{
					if (isNamespaceAllowed != true)
					{
						return (null);
					}
					chars[idx++] = chr;
				}
			}
			else if (chr == '#')
			{
				if ((state == Utils.STATE_ALIAS))
				{
					chars[idx++] = chr;
				}
				else
				{
					// Example: "data:row#2" stores name row, sets hasIndex and moves to INDEX; the
					// digits after '#' become indexText.
					if (idx == 0)
					{
						// You can't start an index without a name.
						return (null);
					}

					if (state == Utils.STATE_INDEX)
					{
						// multiple indices are illegal.
						return (null);
					}

					// isWildcard is set by a '*' before '#', so "row*#1" is rejected.
					if (retVal.isWildcard == true)
					{
						// a wildcard name can't have an index.
						return (null);
					}

					retVal.name = new String(chars, 0, idx);
					retVal.hasIndex = true;
					idx = 0;
					state = Utils.STATE_INDEX;
				}
			}
			else if (chr == '*')
			{
				if (state == Utils.STATE_INDEX)
				{
					// indices can only accept numbers.
					return (null);
				}

				if (state == Utils.STATE_ALIAS)
				{
					chars[idx++] = chr;
				}
				else
				{
					retVal.isWildcard = true;
					chars[idx++] = chr;
				}
			}
			else
			{
				// Other characters such as '.' or a space are kept verbatim; inside an index they
				// later make parseInt fail.
				if (state == Utils.STATE_ALIAS)
				{
					// within an alias we allow all characters.
					chars[idx++] = chr;
				}
				else if (isNamespaceAllowed != true)
				{
					return (null);
				}
				else
				{
					chars[idx++] = chr;
				}
			}
		}

		if (idx > 0)
		{
			// An alias body is parsed again through parseItemName, which is case-insensitive in
			// both modes, and only its name is kept behind a new '@'; a body that does not parse
			// fails the whole name. Example: "@Foo" gives name "@foo".
			if (state == Utils.STATE_ALIAS)
			{
				tempArgs = Utils.parseItemName(new String(chars, 0, idx));
				if (tempArgs == null)
				{
					return (null);
				}
				retVal.name = '@' + tempArgs.name;
			}
			else if (state == Utils.STATE_INDEX)
			{
				// The index must parse as a non-zero int; "row#0" and "row#x" give null, and since
				// '-' in the INDEX state was already rejected above, only positive indices
				// survive. "row#007" is accepted with index 7 and indexText "007".
				retVal.indexText = new String(chars, 0, idx);
				try
				{
					retVal.index = Integer.parseInt(retVal.indexText);
					if (retVal.index == 0)
					{
						return (null);
					}
				}
				catch (Exception ex)
				{
					// the index is not a number.
					return (null);
				}
			}
			else
			{
				retVal.name = new String(chars, 0, idx);
			}
		}

		// A name made only of a prefix, such as "data:", leaves name null and fails.
		if (retVal.name == null)
		{
			return (null);
		}

		// qualifiedName is prefix:name and fullName adds #index. Example: "Data:Row#3" in
		// lower-case mode gives prefix data, name row, qualifiedName data:row and fullName
		// data:row#3.
		if ((retVal.prefix == null) && (retVal.indexText == null))
		{
			retVal.qualifiedName = retVal.name;
			retVal.fullName = retVal.name;
		}
		else
		{
			StringBuffer buf = new StringBuffer((retVal.prefix != null) ? retVal.prefix.length() + retVal.name.length() + 2 : retVal.name.length() + 2);

			if (retVal.prefix != null)
			{
				buf.append(retVal.prefix).append(':');
			}
			buf.append(retVal.name);
			retVal.qualifiedName = (retVal.prefix == null) ? retVal.name : buf.toString();

			if (retVal.indexText != null)
			{
				buf.append('#').append(retVal.indexText);
			}
			retVal.fullName = buf.toString();
		}

		return (retVal);
	}

	/**
	 * Stricter than parseItemName: only ASCII letters, digits and '_' are accepted, letters are
	 * lower-cased, and anything else, or a null or empty name, throws rsb:name_check. Example:
	 * "My_Item2" gives "my_item2", while "a-b" throws.
	 */
	static String normalizeItemName(String itemName) throws DatabaseException
	{
		StringBuffer newItemName = new StringBuffer();
		char c;

		if ((itemName == null) || (itemName.equals("")))
		{
			throw new DatabaseException("rsb:name_check", "The item name was null or empty.");
		}

		for (int i = 0; i < itemName.length(); i++)
		{
			c = itemName.charAt(i);

			if ((c >= 'A') && (c <= 'Z'))
			{
				newItemName.append((char) (c + 32));
				continue;
			}

			if ((((c >= 'a') && (c <= 'z'))) || ((c >= '0') && (c <= '9')))
			{
				newItemName.append(c);
				continue;
			}

			if (c != '_')
			{
				throw new DatabaseException("rsb:name_check", "The item name '" + itemName + "' is not a valid Feedline item name.");
			}
			else
			{
				newItemName.append(c);
			}
		}

		return (newItemName.toString());
	}

	/**
	 * Lists the names, not full paths, in dirPath that WildcardMatcher3 matches against pattern;
	 * when File.list returns null, for a missing or unreadable directory, the Vector is empty.
	 */
	public static Vector listFilesMatching(String dirPath, String pattern)
	{
		String[] files;
		String fileName;

		Vector results = new Vector();
		File dir = new File(dirPath);

		files = dir.list();

		if (files != null)
		{
			for (int i = 0; i < files.length; i++)
			{
				fileName = files[i];
				if (WildcardMatcher3.matchPattern(fileName, pattern))
				{
					results.add(fileName);
				}
			}
		}

		return (results);
	}

	/**
	 * Tries the system class loader first, then the loader of this class. Lines are joined without
	 * their line breaks, so a multi-line resource comes back as one line; a read error or a
	 * missing resource gives null. Decoding uses the platform default charset.
	 */
	public static String readClasspathResource(String resourceName)
	{
		InputStream istream;
		istream = ClassLoader.getSystemResourceAsStream(resourceName);
		if (istream == null)
		{
			ProtectionDomain domain = Utils.class.getProtectionDomain();
			if (domain != null)
			{
				ClassLoader cl = domain.getClassLoader();
				if (cl != null)
				{
					istream = cl.getResourceAsStream(resourceName);
				}
			}
		}

		if (istream != null)
		{
			InputStreamReader ir = new InputStreamReader(istream);
			BufferedReader br = new BufferedReader(ir);
			String line = null;
			StringBuffer strDocument = new StringBuffer();
			try
			{
				while ((line = br.readLine()) != null)
				{
					strDocument.append(line);
				}
			}
			catch (IOException ex)
			{
				// return null when there is an error.
				return (null);
			}
			finally
			{
				try
				{
					br.close();
				}
				catch (IOException ioe)
				{
				}
				try
				{
					ir.close();
				}
				catch (IOException ioe)
				{
				}
				try
				{
					istream.close();
				}
				catch (IOException ioe)
				{
				}
			}
			return (strDocument.toString());
		}
		else
		{
			return (null);
		}
	}

	/**
	 * Turns keyPath into a usable path: a ~ path is mapped by the request context or, without one,
	 * resolved against the top of the context's path stack; other paths, except http and https
	 * URLs, are resolved against that same stack top. null and "" give "", and without any context
	 * the path comes back unchanged.
	 */
	public static String resolveWorkingPath(ScriptExecutionContext context, String keyPath)
	{
		String path;

		if (keyPath == null)
		{
			return ("");
		}

		if (keyPath.length() > 0)
		{
			path = keyPath;

			if (path.charAt(0) == '~')
			{
				// local or hosted services context.
				SessionContext2 httpContext = SessionContextHolder.get();
				if (httpContext != null)
				{
					// hosted services context.
					path = httpContext.mapPath(path);
				}
				else if (context != null)
				{
					// local context.
					String ownerPath = (String) context.pathStack.peek();
					path = Utils.resolveRelativePath(context, ownerPath, path);
				}
			}
			else if ((context != null) && !keyPath.startsWith("http://") && !keyPath.startsWith("https://"))
			{
				String ownerPath = (String) context.pathStack.peek();
				path = Utils.resolveRelativePath(context, ownerPath, path);
			}
		}
		else
		{
			path = "";
		}

		return (path);
	}

	/**
	 * Turns backslashes into '/', then strips the base directory, which is the request context's ~
	 * mapping or the RuntimePaths home directory without one, and a single leading '/'. Example:
	 * base "C:\app" and "C:\app\pages\a.rsb" give "pages/a.rsb". A path outside the base only
	 * loses a leading '/'.
	 */
	public static String toRelativePath(String filePath)
	{
		SessionContext2 context = SessionContextHolder.get();

		if (!isNullOrEmpty(filePath))
		{
			filePath = normalizeSlashes(filePath);

			String baseDir;
			if (context != null)
			{
				baseDir = context.mapPath("~");
			}
			else
			{
				baseDir = RuntimePaths.getHomeDirectory();
			}

			if (!isNullOrEmpty(baseDir))
			{
				baseDir = normalizeSlashes(baseDir);
				// remove the base directory
				if (filePath.startsWith(baseDir))
				{
					filePath = filePath.substring(baseDir.length());
				}

				if (filePath.startsWith("/"))
				{
					if (filePath.length() > 1)
					{
						// remove '/'
						filePath = filePath.substring(1);
					}
					else
					{
						// the file path became empty.
						filePath = "";
					}
				}
			}
		}
		return (filePath);
	}

	/**
	 * Context-free resolveRelativePath with the system directory as the base.
	 */
	public static String resolvePath(String systemDir, String path)
	{
		return resolveRelativePath(null, systemDir, path);
	}

	/**
	 * Resolves relativePath against currentPath. A ~ path is mapped by the request context, with
	 * its query string kept aside and reattached, or locally against the base directory in
	 * context.options.socketFactory. Otherwise an absolute path is returned as given and a
	 * relative one is joined to currentPath, or to its parent when currentPath is an existing
	 * file. Example: file /app/pages/a.rsb and b.rsb give /app/pages/b.rsb. null gives null and ""
	 * gives currentPath.
	 */
	public static String resolveRelativePath(ScriptExecutionContext context, String currentPath, String relativePath)
	{
		if (relativePath == null)
		{
			return null;
		}

		if (relativePath.length() == 0)
		{
			return currentPath;
		}

		String dir = relativePath;
		String query;
		SessionContext2 httpContext;

		if (dir.charAt(0) == '~')
		{
			// local or hosted services context.
			httpContext = SessionContextHolder.get();
			if (httpContext != null)
			{
				// hosted services context.
				query = "";

				int iPos = -1;
				if ((iPos = dir.indexOf('?')) != -1)
				{
					query = dir.substring(iPos);
					dir = dir.substring(0, iPos);
				}

				return (httpContext.mapPath(dir) + query);
			}
			else if (context != null)
			{
				// local context.
				if (relativePath.length() <= 1)
				{
					// '~' points to the base directory.
					return (context.options.socketFactory);
				}
				else
				{
					// Every "~/" is removed, not only the leading one, before resolving against
					// the base directory.
					return Utils.resolveRelativePath(context, context.options.socketFactory, relativePath.replaceAll("~/", ""));
				}
			}
		}

		File newFilePath = new File(relativePath);
		if (!Utils.isNullOrEmpty(currentPath) && !newFilePath.isAbsolute())
		{
			File parentFile = new File(currentPath);
			// isFile checks the disk, so a currentPath that does not exist is treated as a
			// directory.
			if (parentFile.isFile())
			{
				parentFile = parentFile.getParentFile();
			}
			dir = new File(parentFile, relativePath).getPath();
		}

		return (dir);
	}

	public static String normalizeSlashes(String filePath)
	{
		return (filePath.replaceAll("\\\\", "/"));
	}

	/**
	 * Builds xmlns attribute text for column prefixes not yet in namespaces, recording each new
	 * one there so repeated calls share the same table. Unprefixed columns add one declaration of
	 * the anonymous namespace under prefix x; the rss prefix is skipped. A prefix's URI comes from
	 * columns, or is the OData data-services URI when isMicrosoftOdata, and without a URI it falls
	 * back to the anonymous namespace. Example: columns a and d:b with an empty table give "
	 * xmlns:x=..." followed by " xmlns:d=...".
	 */
	public static String buildNamespaceDeclarations(Appender columns, Hashtable namespaces, boolean isMicrosoftOdata)
	{
		String colName;
		String nsURI;
		String nsName;
		String declBlock = "";

		NamespaceEntry nse = new NamespaceEntry();

		Vector cols = columns.getNames((String) null, false);
		for (int i = 0; i < cols.size(); i++)
		{
			colName = (String) cols.elementAt(i);
			nsURI = "";

			int iPos;
			if ((iPos = colName.indexOf(':')) != -1)
			{
				// get the namespace prefix
				nsName = colName.substring(0, iPos);

				// namespaces is checked before the URI lookup, so a prefix declared by an earlier
				// call or column is emitted at most once.
				if (nsName.equals("rss") || (namespaces.get(nsName) != null))
				{
					// exclude the rss namespace and already existing namespaces.
					continue;
				}
			}
			else
			{
				if (namespaces.get("x") == null)
				{
					// add anonymous namespace
					namespaces.put("x", "xmlns:x=\"http://www.feedline.example/ns?Ops/v2/anonymous/\"");
					declBlock += " xmlns:x=\"http://www.feedline.example/ns?Ops/v2/anonymous/\"";
				}
				continue;
			}

			if (isMicrosoftOdata)
			{
				nsURI = "http://schemas.microsoft.com/ado/2007/08/dataservices";
			}
			else
			{
				// look up the namespace declared for the prefix.
				nsURI = columns.getNamespaceUri(nsName);
			}

			if (nsURI != null)
			{
				// nse is reused for every column; its declaration is read right after set.
				nse.set(nsName, nsURI);

				if (namespaces.get(nsName) == null)
				{
					namespaces.put(nsName, nse.declaration);
					declBlock += " " + nse.declaration;
				}
			}
			else
			{
				if (namespaces.get(nsName) == null)
				{
					namespaces.put(nsName, "xmlns:" + nsName + "=\"" + "http://www.feedline.example/ns?Ops/v2/anonymous/" + "\"");
					declBlock += " xmlns:" + nsName + "=\"" + "http://www.feedline.example/ns?Ops/v2/anonymous/" + "\"";
				}
			}
		}

		return (declBlock);
	}

	/**
	 * Splits on any character in delims, defaulting to space, comma and tab, dropping empty tokens
	 * and trimming each one. Example: "a, b,,c" with the default gives [a, b, c].
	 */
	public static Vector splitTokens(String text, String delims)
	{
		Vector elements = new Vector();
		String curToken = "";

		if (delims == null)
		{
			delims = " ,\t";
		}

		for (int i = 0; i < text.length(); i++)
		{
			char chr = text.charAt(i);

			int j;
			for (j = 0; j < delims.length(); j++)
			{
				if (chr == delims.charAt(j))
				{
					if (!curToken.equals(""))
					{
						elements.add(curToken.trim());
						curToken = "";
					}
					break;
				}
			}

			if (j == delims.length())
			{
				// the char is not a delimiter.
				curToken += chr;
			}
		}

		if (!curToken.equals(""))
		{
			elements.add(curToken.trim());
		}

		return (elements);
	}

	/**
	 * Sets Content-Type in the _httpheaders table from the output format held in
	 * context.options.charset, but only when that table exists and no documentType is set. Format
	 * names are compared case-sensitively; unlisted formats and "null" leave the header unchanged.
	 */
	static void setContentTypeHeader(ScriptExecutionContext context) throws DatabaseException
	{
		if (context.getTable("_httpheaders") == null)
		{
			// session header isn't open. so you can't change headers.
			return;
		}

		// if a document type is set, then do not change it.
		if (context.options.documentType != null)
		{
			return;
		}

		String dataFormat = context.options.charset;
		if (dataFormat != null)
		{
			if (dataFormat.equals("rss"))
			{
				// rss/xml
				context.getTable("_httpheaders").put("Content-Type", "application/xml");
			}
			else if (dataFormat.equals("json") || dataFormat.equals("odata_json") || dataFormat.equals("dsdefault_json")
					|| dataFormat.equals("odata_action_json"))
			{
				context.getTable("_httpheaders").put("Content-Type", "application/json;charset=utf-8");
			}
			else if (dataFormat.equals("jsonp"))
			{
				context.getTable("_httpheaders").put("Content-Type", "application/javascript");
			}
			else if (dataFormat.equals("atom") || dataFormat.equals("odata") || dataFormat.equals("odata_action"))
			{
				context.getTable("_httpheaders").put("Content-Type", "application/atom+xml");
			}
			else if (dataFormat.equals("html") || dataFormat.equals("phone") || dataFormat.equals("phoneinfo"))
			{
				// html
				context.getTable("_httpheaders").put("Content-Type", "text/html");
			}
			else if (dataFormat.equals("csv"))
			{
				// csv
				context.getTable("_httpheaders").put("Content-Type", "application/vnd.ms-excel");
			}
			else if (dataFormat.equals("tsv"))
			{
				// tsv
				context.getTable("_httpheaders").put("Content-Type", "text/tsv");
			}
			else if (dataFormat.equals("infoxml") || dataFormat.equals("dsmetadata") || dataFormat.equals("dsdefault"))
			{

				context.getTable("_httpheaders").put("Content-Type", "application/xml");
			}
			else if (dataFormat.equals("iqy"))
			{
				// IQY
				context.getTable("_httpheaders").put("Content-Type", "application/force-download");
			}
			else if (dataFormat.equals("wsdl"))
			{
				// WSDL
				context.getTable("_httpheaders").put("Content-Type", "text/xml");
			}
			else if (dataFormat.equals("soap"))
			{
				// SOAP
				context.getTable("_httpheaders").put("Content-Type", "text/xml");
			}
			else if (dataFormat.equals("null"))
			{
			}
		}
	}

	/**
	 * Builds a form-encoded body from every name returned by data.getNames("*", true), writing
	 * each value as its own name=value pair with both sides URL-encoded. Example: a with values 1
	 * and 2 and b with "" gives a=1&a=2&b= followed by a space.
	 */
	static String buildFormBody(Appender data) throws DatabaseException
	{
		String curKey;
		String curVal;

		Vector keys;
		int i, j;

		keys = data.getNames("*", true);

		StringBuffer buf = new StringBuffer();

		for (i = 0; i < keys.size(); i++)
		{
			if (i != 0)
			{
				buf.append("&");
			}

			curKey = (String) keys.elementAt(i);
			Vector vals = data.getValues(curKey, true);
			for (j = 0; j < vals.size(); j++)
			{
				if (j != 0)
				{
					buf.append("&");
				}
				buf.append(encodeUrlPart(curKey));
				curVal = encodeUrlPart((String) vals.elementAt(j));
				if (curVal.equals(""))
				{
					// an empty value is sent as a space.
					curVal = " ";
				}
				if (!curVal.equals(""))
				{
					buf.append("=");
					buf.append(curVal);
				}
			}
		}

		return (buf.toString());
	}

	/**
	 * null and "" pass through; an IllegalArgumentException from StringUtils2.urlDecode turns the
	 * result into "".
	 */
	public static String decodeUrlPart(String str)
	{
		if (str != null)
		{
			if (str.length() > 0)
			{
				try
				{
					str = StringUtils2.urlDecode(str);
				}
				catch (IllegalArgumentException nme)
				{
					str = "";
				}
			}
		}

		return str;
	}

	/**
	 * null and "" are returned as they are; other text goes through StringUtils2.urlEncode.
	 */
	public static String encodeUrlPart(String str)
	{
		if (str != null)
		{
			if (str.length() > 0)
			{
				str = StringUtils2.urlEncode(str);
			}
		}

		return str;
	}

	/**
	 * Makes a title usable as a file name: the first backslash becomes '.', then each character
	 * listed in toRemove becomes '_'. Example: a\b/c" gives a.b_c_. null or "" gives "".
	 */
	static String sanitizeFileName(String title)
	{
		int i, j;
		char[] toRemove = { '"', '/', '*', 60, 62, 63, '\\', '|' };

		if ((title == null) || title.equals(""))
		{
			return ("");
		}

		int iPos = title.indexOf("\\");
		if (iPos != -1)
		{
			title = title.substring(0, iPos) + "." + title.substring(iPos + 1);
		}

		String safeTitle = "";

		for (i = 0; i < title.length(); i++)
		{
			for (j = 0; j < toRemove.length; j++)
			{
				if (title.charAt(i) == toRemove[j])
				{
					break;
				}
			}

			if (j != toRemove.length)
			{
				safeTitle += "_";
			}
			else
			{
				safeTitle += title.charAt(i);
			}
		}

		return (safeTitle);
	}

	/**
	 * Compiles pattern on every call and reports whether it occurs anywhere in text, using find
	 * rather than a full match; an invalid pattern throws PatternSyntaxException.
	 */
	public static boolean matchesRegex(String pattern, String text)
	{
		boolean matched = false;

		Pattern regexPattern = Pattern.compile(pattern);
		Matcher matcher = regexPattern.matcher(text);

		if (matcher.find())
		{
			matched = true;
		}

		return (matched);
	}

	/**
	 * When debugEnabled, appends txt and a newline as UTF-8 to the file named \debug.txt, opening
	 * and closing it on each call; errors are ignored.
	 */
	public static void writeDebugLog(String txt)
	{
		if (!debugEnabled)
		{
			return;
		}

		byte[] utf8Bytes = TextUtil.toUtf8(txt + "\n");
		OutputStream out = null;

		try
		{
			out = new FileOutputStream("\\debug.txt", true);
			out.write(utf8Bytes, 0, utf8Bytes.length);
		}
		catch (Exception ex)
		{
			return;
		}
		finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (Exception ioe)
				{
				}
			}
		}
	}

	/**
	 * Drops everything up to the first ':', so "a:b:c" gives "b:c"; a name without ':' is returned
	 * unchanged.
	 */
	public static String stripNamespace(String col)
	{
		int iPos;

		String newCol = col;

		iPos = col.indexOf(':');
		if (iPos > -1)
		{
			newCol = col.substring(iPos + 1);
		}

		return newCol;
	}

	/**
	 * Parses the text between the first '(' and the last ')' into fArgs: quotes are removed,
	 * unquoted spaces and tabs are dropped, arguments are split on ',', a name=value argument is
	 * stored under its lower-cased name and a bare one under _defaultVALUE. Example: f(Name='a b',
	 * 3) sets name to "a b" and _defaultVALUE to "3". Returns false for null or when the
	 * parentheses are missing.
	 */
	public static boolean parseFunctionArgs(String funcSig, Appender fArgs)
	{
		boolean retVal = false;
		if (funcSig == null)
		{
			return false;
		}
		String arg = null;
		int iPosStart = funcSig.indexOf('(');
		int iPosEnd = funcSig.lastIndexOf(')');
		// iPosEnd > iPosStart + 1 rejects an empty list such as "f()", which returns false with
		// fArgs untouched.
		if ((iPosStart != -1) && (iPosEnd != -1) && (iPosEnd > iPosStart + 1))
		{
			retVal = true;
			String filterStr = funcSig.substring(iPosStart + 1, iPosEnd);
			int ct = 0;

			boolean isInSingleQuote = false;
			char quoteChar = '\'';
			StringBuilder sb = new StringBuilder();
			for (ct = 0; ct < filterStr.length(); ct++)
			{
				char ch = filterStr.charAt(ct);
				if (!isInSingleQuote)
				{
					if ((ch == '\'') || (ch == '"'))
					{
						isInSingleQuote = true;
						quoteChar = ch;
						continue;
					}
					else if ((ch == ' ') || (ch == '\t'))
					{
						continue;
					}
					sb.append(ch);
				}
				else if (ch == quoteChar)
				{
					isInSingleQuote = false;
				}
				else
				{
					sb.append(ch);
				}
			}
			arg = sb.toString();

			String[] argList = null;

			if (arg.indexOf(',') > -1)
			{
				argList = StringUtils2.splitTrim(arg, true, ',');
			}
			else
			{
				argList = new String[] { arg };
			}

			for (ct = 0; ct < argList.length; ct++)
			{
				int equalPos = argList[ct].indexOf('=');
				if (equalPos != -1)
				{
					fArgs.setValue(argList[ct].substring(0, equalPos).toLowerCase(), argList[ct].substring(equalPos + 1));
				}
				else
				{
					fArgs.setValue("_defaultVALUE", argList[ct]);
				}
			}
		}
		return retVal;
	}

	/**
	 * Parses the script at filePath and, if it declares operation info, writes one record into
	 * dataSet with title, description, methods, properties, the item URL, the file's modification
	 * time from formatTimestamp, an info-page URL and the RSS title and link. Any exception,
	 * including a parse failure, is swallowed, and then flush is not reached.
	 */
	public static void addOperationInfo(String filePath, RecordStore dataSet, boolean isOData)
	{
		int i;
		ScriptParser parser = null;

		ScriptExecutionContext context = ((ProcedureInvoker) dataSet).getContext();
		boolean isPhone = false;

		// Phone output is chosen by the phone format or, failing that, by a mobile user agent in
		// the current data; lookup errors leave it false.
		try
		{
			String fmtdoc = context.options.charset;
			if (!Utils.isNullOrEmpty(fmtdoc))
			{
				isPhone = fmtdoc.equals("phone");
			}

			if (!isPhone)
			{
				isPhone = Utils.isMobileUserAgent(context.currentData().getValue("data:useragent"));
			}
		}
		catch (Exception ignored)
		{
		}

		String appPath = context.options.socketFactory;
		String appUrl = Utils.getAppUrl();

		if (appUrl.endsWith("/"))
		{
			appUrl = appUrl.substring(0, appUrl.length() - 1);
		}

		try
		{
			File file = new File(filePath);
			parser = new ScriptParser(filePath);
			parser.parse();
			OperationInfo procInfo = parser.document.getOperation();
			if (procInfo != null)
			{
				String rfi = null;

				boolean hasArgs = false;
				// An attribute whose name ends in '*' or '#', or that is required, marks the
				// operation as taking input, which makes rss:link point at the info page instead
				// of the item.
				for (i = 0; i < procInfo.attributes.size(); i++)
				{
					AttributeInfo attrTmp = (AttributeInfo) procInfo.attributes.elementAt(i);
					if (attrTmp.name.endsWith("*") || attrTmp.name.endsWith("#") || attrTmp.required)
					{
						hasArgs = true;
						break;
					}
				}

				// A URL declared in the script wins; otherwise the URL is built from the file path
				// past the application path, with backslashes turned into '/'. Example: app path
				// C:\app\ and file C:\app\x\a.rsb give appUrl + "/x/a.rsb"; a file outside the
				// application path gets "".
				if (!Utils.isNullOrEmpty(procInfo.url))
				{
					rfi = procInfo.url;
				}
				else
				{
					// get the url for the procedure.

					if (filePath.toLowerCase().indexOf(appPath.toLowerCase()) != -1)
					{
						// resolve path using the application path.
						rfi = appUrl + "/" + filePath.substring(appPath.length()).replace('\\', '/');
					}
					else
					{
						rfi = "";
					}
				}

				dataSet.writeString("title", procInfo.title);
				dataSet.writeString("rss:title", procInfo.title);
				dataSet.writeString("description", procInfo.getDescription());
				dataSet.writeString("methods", procInfo.methods);
				dataSet.writeString("properties", procInfo.properties);
				if (isOData)
				{
					dataSet.writeString("infoxml", procInfo.toInfoXml());
				}
				dataSet.writeString("url", rfi);
				dataSet.writeString("mdate", formatTimestamp(file.lastModified()) + "");

				// If the procedure has arguments, then /PROCEDURENAME?@INFOPAGE
				// gives the procedure input form.
				dataSet.writeString("infourl", rfi + "?@" + (isPhone ? "phoneinfo" : "infoxml"));
				dataSet.writeString("filename", getFileName(filePath));

				// rss:title is written again here, with the file name used when the declared title
				// is empty.
				if (!procInfo.title.equals(""))
				{
					// rss item title.
					dataSet.writeString("rss:title", procInfo.title);
				}
				else
				{
					// rss item title.
					// use the file name, if there is no title provided.
					dataSet.writeString("rss:title", file.getName());
				}

				if (hasArgs)
				{
					dataSet.writeString("rss:link", rfi + "?@" + (isPhone ? "phoneinfo" : "infoxml"));
				}
				else
				{
					dataSet.writeString("rss:link", rfi);
				}

				dataSet.flush();
			}

		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Parses a request body into destinationTable as JSON or form data, then renames properties in
	 * OData data namespaces, found by URI or by the prefixes d and data, to their local names, so
	 * d:Name becomes Name. Parse and mapping errors are recorded in parentContext.errors under
	 * separate keys instead of being thrown, and mapping still runs after a parse error.
	 */
	public static void parsePostData(ScriptExecutionContext parentContext, Appender destinationTable, String data, boolean isJson)
	{
		if ((data == null) || (data.equals("")))
		{
			return;
		}

		try
		{
			if (isJson)
			{
				JsonFeedParser jsonBridge = new JsonFeedParser();
				jsonBridge.parseFeed(destinationTable, data, destinationTable);
			}
			else
			{
				FormDataParser postDataTable = new FormDataParser();
				postDataTable.parse(destinationTable, data);
			}
		}
		catch (DatabaseException ex)
		{
			// record the error for badly formatted data.
			parentContext.errors.add("InvalidPOSTData", ex);
		}

		try
		{
			String uri;
			String nsName;
			String localName;

			Vector keys = destinationTable.findNames("*");

			for (int i = 0; i < keys.size(); i++)
			{
				String key = (String) keys.elementAt(i);

				nsName = "";
				localName = key;

				int iPos = key.indexOf(":");
				if (iPos > 0)
				{
					localName = key.substring(iPos + 1);
					nsName = key.substring(0, iPos);
				}

				uri = (String) destinationTable.getNamespaces().get(nsName);

				// Microsoft and OASIS OData properties are also made available without their namespace.
				if (((uri != null) && (uri.equals("http://schemas.microsoft.com/ado/2007/08/dataservices")
						|| uri.equals("http://docs.oasis-open.org/odata/ns/data"))) || nsName.equals("d") || nsName.equals("data"))
				{
					Vector values = destinationTable.getValues(key, false);

					// Values are read before removeProperty so they can be stored again under the
					// local name.
					destinationTable.removeProperty(key);
					destinationTable.setValues(localName, values);
				}
			}
		}
		catch (DatabaseException ex)
		{
			parentContext.errors.add("FailedToMapOdataProperties", ex);
		}

	}

	/**
	 * WildcardMatcher3 takes the name first, so the arguments are swapped.
	 */
	public static boolean matchesWildcard(String wildcardPattern, String itemName)
	{
		return (WildcardMatcher3.matchPattern(itemName, wildcardPattern));
	}

	/**
	 * Both sides are lower-cased with the default locale before matching.
	 */
	public static boolean matchesWildcardIgnoreCase(String wildcardPattern, String itemName)
	{
		return WildcardMatcher3.matchPattern(itemName.toLowerCase(), wildcardPattern.toLowerCase());
	}

	/**
	 * Detects the Google App Engine runtime by its version system property being set and
	 * non-empty.
	 */
	public static boolean isGoogleAppEngine()
	{
		String property = null;

		property = System.getProperty("com.google.appengine.runtime.version");

		return (!isNullOrEmpty(property));
	}

	/**
	 * Rejects settings that cannot be used on App Engine: the first non-empty value in the fixed
	 * list, then in additionalProperties, throws a DatabaseException naming it.
	 */
	public static void checkGaeProperties(RecordStore dataSet, String[] additionalProperties) throws DatabaseException
	{
		String nonSupportedProperities[] = { "cachefile", "proxy_server", "proxy_user", "proxy_password", "proxy_port" };

		for (int i = 0; i < nonSupportedProperities.length; i++)
		{
			String propVal = dataSet.readString(nonSupportedProperities[i]);

			if ((propVal != null) && !propVal.equals(""))
			{
				throw new DatabaseException("", nonSupportedProperities[i] + " doesn't support in GAE platform.");
			}
		}

		if (additionalProperties != null)
		{
			// throw an exception if any of the additional properties is set
			for (int i = 0; i < additionalProperties.length; i++)
			{
				String propVal = dataSet.readString(additionalProperties[i]);

				if ((propVal != null) && !propVal.equals(""))
				{
					throw new DatabaseException("", additionalProperties[i] + " doesn't support in GAE platform.");
				}
			}
		}
	}

	/**
	 * True when the whole agent matches the keyword pattern or, for agents longer than six
	 * characters, when the first six characters match the prefix pattern. Matching is
	 * case-sensitive, so only lower-case keywords count. Example: an agent starting with "nokia6"
	 * matches by prefix.
	 */
	public static boolean isMobileUserAgent(String userAgent)
	{

		if (Utils.isNullOrEmpty(userAgent))
		{
			return false;
		}

		if (mobileAgentPattern == null)
		{
			mobileAgentPattern = Pattern.compile(MOBILE_AGENT_REGEX, Pattern.MULTILINE);
		}

		Matcher matcher = mobileAgentPattern.matcher(userAgent);
		if (matcher.matches())
		{
			return true;
		}

		if (userAgent.length() > 6)
		{
			if (mobilePrefixPattern == null)
			{
				mobilePrefixPattern = Pattern.compile(MOBILE_PREFIX_REGEX, Pattern.MULTILINE);
			}

			String subString = userAgent.substring(0, 6);
			matcher = mobilePrefixPattern.matcher(subString);

			if (matcher.matches())
			{
				return true;
			}
		}

		return false;
	}

	public static String getPackageName(Object obj)
	{
		return obj.getClass().getPackage().getName();
	}

	public static Enumeration keysEnumeration(HashMap map)
	{
		return Collections.enumeration(map.keySet());
	}

	public static Enumeration mapKeysEnumeration(Map map)
	{
		return Collections.enumeration(map.keySet());
	}

	/**
	 * Tries three JNDI names in turn: jdbc/ plus the name inside the java:/comp/env context, then
	 * java:comp/env/jdbc/ plus the name, then jdbc/ plus the name. The first success wins, and
	 * when all three fail the result is null.
	 */
	public static DataSource lookupDataSource(String jndiName)
	{
		DataSource ds;

		try
		{
			InitialContext initContext = new InitialContext();
			Context envContext = (Context) initContext.lookup("java:/comp/env");
			ds = (DataSource) envContext.lookup("jdbc/" + jndiName);
		}
		catch (Exception ex)
		{
			try
			{
				ds = (DataSource) new InitialContext().lookup("java:comp/env/jdbc/" + jndiName);
			}
			catch (Exception ex1)
			{
				try
				{
					ds = (DataSource) new InitialContext().lookup("jdbc/" + jndiName);
				}
				catch (Exception ex2)
				{
					ds = null;
				}
			}
		}

		return (ds);
	}

	/**
	 * Finds the JDBC driver class of a DataSource in three steps: a public getDriverClassName
	 * method, then a driverClassName field declared on the DataSource's own class and read
	 * reflectively, then the URL of a live connection mapped by getDriverClassForUrl. Errors in
	 * the first two steps are ignored; a failure in the third becomes a DatabaseException, and the
	 * connection opened there is closed before returning.
	 */
	public static String getDriverClassName(DataSource dataSource) throws DatabaseException
	{

		if (dataSource == null)
		{
			return (null);
		}

		Object objDriverClass;

		// Method.
		try
		{
			Method method = dataSource.getClass().getMethod("getDriverClassName");
			if (method != null)
			{
				objDriverClass = method.invoke(dataSource);
				if (objDriverClass != null)
				{
					return (objDriverClass.toString());
				}
			}
		}
		catch (Throwable ex)
		{
		}

		// Private field.
		try
		{
			Field field = dataSource.getClass().getDeclaredField("driverClassName");

			if (field != null)
			{
				field.setAccessible(true);
				if (field.get(dataSource) != null)
				{
					return (field.get(dataSource).toString());
				}
			}
		}
		catch (Throwable ex)
		{
		}

		// Open a connection and get the driver based on its url.
		try
		{
			Connection connSrc = null;
			try
			{
				connSrc = dataSource.getConnection();

				String connectionUrl = connSrc.getMetaData().getURL();
				return (Utils.getDriverClassForUrl(connectionUrl));
			}
			finally
			{
				if (connSrc != null)
				{
					connSrc.close();
				}
			}
		}
		catch (Exception ex)
		{
			throw new DatabaseException("DatabaseConnection", StringUtils2.getErrorMessage(ex));
		}
	}

	/**
	 * Opens a connection to the APP_DB data source. The first DatabaseException sets
	 * databaseUnavailable and is rethrown, after which every call returns null without trying
	 * again. A lookup that finds no data source returns null without setting the latch.
	 */
	public static Connection getDefaultConnection() throws DatabaseException
	{
		// no datasource available.
		if (databaseUnavailable)
		{
			return (null);
		}

		try
		{
			return (Utils.openConnection(Utils.DB_DATASOURCE_NAME));
		}
		catch (DatabaseException ex)
		{
			databaseUnavailable = true;
			throw ex;
		}
	}

	/**
	 * Prefers a JNDI DataSource of this name, loading its driver class first when one can be
	 * determined; otherwise treats an environment variable of the same name as a JDBC URL and
	 * connects through DriverManager. Returns null when neither exists; any error, including a
	 * missing driver class, becomes a DatabaseException.
	 */
	private static Connection openConnection(String name) throws DatabaseException
	{
		try
		{
			// look up a JNDI datasource by this name.
			DataSource dataSource = Utils.lookupDataSource(name);

			// if you find a datasource by this name, try to get a connection.
			if (dataSource != null)
			{
				// load the driver class before connecting.
				String driverVal = Utils.getDriverClassName(dataSource);
				if (isNullOrEmpty(driverVal) == false)
				{
					Class.forName(driverVal);
				}
				return (dataSource.getConnection());
			}

			// there is no datasource. then search for an environment variable.
			Map<String, String> env = System.getenv();
			String envDataSource = env.get(name);

			if (envDataSource == null || envDataSource.length() == 0)
			{
				return (null);
			}

			String driverClass = Utils.getDriverClassForUrl(envDataSource);
			if (!isNullOrEmpty(driverClass))
			{
				Class.forName(driverClass);
			}

			return (DriverManager.getConnection(envDataSource));
		}
		catch (Exception ex)
		{
			throw new DatabaseException("DatabaseConnection", SqlException2.messageOf(ex));
		}
	}

	/**
	 * Asks the configured database script for an item's text in a child context: the request row
	 * carries type database and the item URL as script, and the data column of the first returned
	 * row is the answer. Returns null with no context, no database script, an empty URL or no
	 * rows.
	 */
	public static String fetchDatabaseScriptData(ScriptExecutionContext context, String itemUrl) throws DatabaseException
	{
		if ((context == null) || StringUtils2.isEmpty(ProviderSession.databaseScript))
		{
			// no context or no database script.
			return (null);
		}

		if (StringUtils2.isEmpty(itemUrl))
		{
			// the item name can't be null or empty.
			return (null);
		}

		ScriptExecutionContext sysContext = context.createChild(context.getEngine(), context.variables, context.owner);
		sysContext.options = ConnectionOptions.copy(context.options);
		sysContext.options.caller = null;

		RecordStore operations;
		MetadataTable row;
		MetadataTable[] rows;

		operations = new ProcedureInvoker(sysContext);
		row = operations.getSnapshot();
		row.setValue("type", "database");
		row.setValue("script", itemUrl);

		rows = operations.listValues(ProviderSession.databaseScript, row);
		if ((rows != null) && (rows.length > 0) && (rows[0] != null))
		{
			return (rows[0].getValue("data"));
		}

		return (null);
	}

	public static String getDriverClassForUrl(String url)
	{
		if (url.startsWith("jdbc:derby:"))
		{
			if (url.startsWith("jdbc:derby://"))
			{
				return ("org.apache.derby.jdbc.ClientDriver");
			}
			else
			{
				return ("org.apache.derby.jdbc.EmbeddedDriver");
			}
		}
		else if (url.startsWith("jdbc:sqlserver:"))
		{
			return ("com.microsoft.sqlserver.jdbc.SQLServerDriver");
		}
		else if (url.contains("jdbc:google:"))
		{
			return ("com.google.cloud.sql.Driver");
		}
		else if (url.contains("jdbc:mysql:"))
		{
			return ("cdata.jdbc.mysql.MySQLDriver");
		}
		else if (url.contains("jdbc:oracle:"))
		{
			return ("oracle.jdbc.OracleDriver");
		}
		else if (url.contains("jdbc:sqlite:"))
		{
			return ("org.sqlite.JDBC");
		}
		else if (url.contains("jdbc:postgresql:"))
		{
			return ("org.postgresql.Driver");
		}
		else if (url.contains("jdbc:cdata:postgresql:"))
		{
			return ("cdata.jdbc.postgresql.PostgreSQLDriver");
		}
		else if (url.contains("jdbc:db2:"))
		{
			return ("com.ibm.db2.jcc.DB2Driver");
		}
		else if (url.contains("jdbc:cdata:mysql:"))
		{
			return ("cdata.jdbc.mysql.MySQLDriver");
		}

		return null;
	}

	/**
	 * Applies the CORS settings in headers to the current request: the Origin is checked against
	 * CORSAllowOrigin, or any origin is allowed when CORSAllowAllDomains is true, and the method
	 * against CORSAllowMethods; a rejection is logged and thrown as a DatabaseException with
	 * statusCode[0] set to 403 or 405. On success it writes the allow-origin and allow-credentials
	 * headers; for an OPTIONS preflight it also writes allow-methods, allow-headers and max-age,
	 * switches output to raw_response_bytes and returns true. It returns false when CORS is
	 * disabled or the method is not OPTIONS.
	 */
	public static boolean handleCorsRequest(ServiceCallbacks context, MetadataTable headers, ProcedureInvoker dataSet, int[] statusCode) throws DatabaseException
	{
		statusCode[0] = 0;

		if (!StringUtils2.toBool(headers.getValue("EnableCORS"), false))
		{
			return (false);
		}

		ConnectionProperties2 options = SessionContextHolder.get().getOptions();

		String method = options.getMethod();

		String origin = options.getHeader("Origin");

		String corsAllowOrigin = headers.getValue("CORSAllowOrigin");
		String corsAllowMethods = headers.getValue("CORSAllowMethods");

		String headerValue = null;
		String allowedOrigin = null;

		boolean allowAllDomains = StringUtils2.toBool(headers.getValue("CORSAllowAllDomains"), false);

		// Without an Origin header no origin or method checks run and no allow-origin header is
		// written, but preflight handling below still applies.
		if (StringUtils2.isEmpty(origin) == false)
		{
			if (allowAllDomains)
			{
				allowedOrigin = origin;
			}
			else
			{
				if (StringUtils2.isEmpty(corsAllowOrigin))
				{
					statusCode[0] = 403;

					headerValue = "CORS Error: The 'Access-Control-Allow-Origin' is empty. Please check your CORS settings";

				}
				else if (corsAllowOrigin.equals("*") == false)
				{
					// CORSAllowOrigin is a comma list compared case-insensitively with the Origin;
					// "*" allows any origin and sends "*" itself rather than the origin.
					String[] origins = StringUtils2.splitList(corsAllowOrigin, true, ',', false, true);
					for (int i = 0; ((origins != null) && (i < origins.length)); i++)
					{
						if (StringUtils2.equalsIgnoreCase(origin, origins[i]))
						{
							allowedOrigin = origin;
							break;
						}
					}

					if (allowedOrigin == null)
					{
						statusCode[0] = 403;

						headerValue = "CORS Error: 403 Forbidden. The 'Access-Control-Allow-Origin' does not contain the origin '" + origin + "'. Please check your CORS settings";
					}
				}
				else
				{
					allowedOrigin = corsAllowOrigin;
				}
			}

			if (StringUtils2.isEmpty(headerValue) == false)
			{
				((EventListener7) dataSet.getService("log.service")).onMessage(headerValue);
				throw new DatabaseException("CORS Error", headerValue);
			}

			// The method test is a case-sensitive substring check on the raw setting, so
			// "GET,POST" allows both GET and POST.
			if ((StringUtils2.isEmpty(corsAllowMethods) == false) && (corsAllowMethods.contains(method) == false))
			{
				statusCode[0] = 405;

				headerValue = "CORS Error: The HTTP method '" + method + "' is not allowed. The 'Access-Control-Allow-Methods' does not contain the method '" + method + "'. Please check your CORS settings";

				((EventListener7) dataSet.getService("log.service")).onMessage(headerValue);
				throw new DatabaseException("CORS Error", headerValue);
			}
		}

		MetadataTable responseHeaders = context.getFeed("_httpheaders");

		String corsAllowCredentials = headers.getValue("CORSAllowCredentials");

		if (StringUtils2.isEmpty(allowedOrigin) == false)
		{
			responseHeaders.setValue("Access-Control-Allow-Origin", allowedOrigin);
		}

		// A missing CORSAllowCredentials setting counts as false.
		if ("true".equalsIgnoreCase(corsAllowCredentials))
		{
			responseHeaders.setValue("Access-Control-Allow-Credentials", "true");
		}

		if (StringUtils2.equalsIgnoreCase(method, "options") == false)
		{
			return (false);
		}

		if (StringUtils2.isEmpty(headers.getValue("CORSAllowMethods")) == false)
		{
			responseHeaders.setValue("Access-Control-Allow-Methods", headers.getValue("CORSAllowMethods"));
		}

		String corsAllowHeader = headers.getValue("CORSAllowHeaders");

		String requestHeaderValue = options.getHeader("Access-Control-Request-Headers");

		// With CORSAllowHeaders set to "*", the requested headers are echoed back; otherwise
		// checkCorsHeaders only logs a warning for a header outside the list and the configured
		// list is sent unchanged.
		if ((StringUtils2.isEmpty(corsAllowHeader) == false) && (corsAllowHeader.equals("*") == true) && (requestHeaderValue != null))
		{
			responseHeaders.setValue("Access-Control-Allow-Headers", requestHeaderValue);
		}
		else
		{
			Utils.checkCorsHeaders(dataSet, requestHeaderValue, corsAllowHeader);

			responseHeaders.setValue("Access-Control-Allow-Headers", corsAllowHeader);
		}

		// Vary: Origin is added only together with a max-age.
		if (StringUtils2.isEmpty(headers.getValue("CORSMaxAge")) == false)
		{
			responseHeaders.setValue("Access-Control-Max-Age", headers.getValue("CORSMaxAge"));
			responseHeaders.setValue("Vary", "Origin");
		}

		MetadataTable contextRow = context.getFeed("_context");
		if (StringUtils2.equalsIgnoreCase(method, "options"))
		{
			contextRow.setValue("settings:outputFormat", "raw_response_bytes");
			return true;
		}
		return false;
	}

	/**
	 * Compares the client's requested headers with the allowed list case-insensitively and logs
	 * one warning for the first header that is not allowed; it does not throw or block the
	 * request. When splitOn gives null for either list, nothing is checked.
	 */
	private static void checkCorsHeaders(RecordStore dataSet, String items, String templateStr)
	{
		HashMap headerList = new HashMap();
		String[] serverHeaders;
		String[] clientHeaders;
		String itemName;

		clientHeaders = StringUtils2.splitOn(items, true, ",");
		serverHeaders = StringUtils2.splitOn(templateStr, true, ",");
		if ((serverHeaders == null) || (clientHeaders == null))
		{
			// since one of the server or client headers doesn't exist. return.
			return;
		}

		for (String header : serverHeaders)
		{
			headerList.put(header.toLowerCase(), header);
		}

		for (String header : clientHeaders)
		{
			itemName = header.toLowerCase();
			if (headerList.containsKey(itemName) == false)
			{
				String errMsg = "The header '" + header + "' is not allowed. The 'Access-Control-Allow-Headers' list does not contain the header '" + header + "'. Please check your CORS settings";

				((EventListener7) dataSet.getService("log.service")).onEvent("warning", errMsg);
				return;
			}
		}
	}

	/**
	 * Removes every value whose name matches server:* from the evaluation context; a null context
	 * is ignored.
	 */
	public static void removeServerValues(Appender evalContext) throws DatabaseException
	{
		if (evalContext != null)
		{
			evalContext.remove("server:*");
		}
	}

	/**
	 * Turns a protocol setting into a bit mask: a number is used as is, while a list of names
	 * separated by commas, semicolons or whitespace sets two bits per recognised protocol.
	 * Example: "tls1.2, tlsv1.3" gives 0xC00 | 0x3000 = 0x3C00. Unknown names add nothing; -1
	 * stands for empty input, an unparsable number or a list with no known name.
	 */
	public static int parseSslProtocols(String value)
	{
		int protocols = -1;

		if (StringUtils2.isEmpty(value) == false)
		{
			if (StringUtils2.isNumeric(value))
			{
				try
				{
					protocols = StringUtils2.parseInt(value, -1);
				}
				catch (Throwable ignored)
				{

				}
			}
			else
			{
				int count = 0;
				String protocol;

				String[] listProtocols = StringUtils2.splitAny(value, true, new char[] { ',', ';', ' ', '\t', '\n' }, false, true);
				for (int i = 0; i < listProtocols.length; i++)
				{
					protocol = StringUtils2.toLower(listProtocols[i]);
					// 1100
					if ((protocol.equals("sslv2") || protocol.equals("ssl2")))
					{
						count |= 0xC;
					}
					// 0011 0000
					else if ((protocol.equals("sslv3") || protocol.equals("ssl3")))
					{
						count |= 0x30;
					}
					// 1100 0000
					else if ((protocol.equals("tlsv1.0") || protocol.equals("tls1.0") || protocol.equals("tls1") || protocol.equals("tlsv1")))
					{
						count |= 0xC0;
					}
					// 0011 0000 0000
					else if (protocol.equals("tlsv1.1") || protocol.equals("tls1.1"))
					{
						count |= 0x300;
					}
					// 1100 0000 0000
					else if (protocol.equals("tlsv1.2") || protocol.equals("tls1.2"))
					{
						count |= 0xC00;
					}
					// 0011 0000 0000 0000
					else if (protocol.equals("tlsv1.3") || protocol.equals("tls1.3"))
					{
						count |= 0x3000;
					}
				}

				if (count != 0)
				{
					protocols = count;
				}
			}
		}

		return protocols;
	}

	/**
	 * Extracts client addresses from a plain comma list or, when the first entry contains '=',
	 * from name=value elements where each element's for value is taken, or "unknown" when it has
	 * none. Ports and IPv6 brackets are then stripped. Example: "for=hostA:80;proto=http, by=x"
	 * gives [hostA, unknown]. Empty input gives an empty array.
	 */
	public static String[] parseForwardedFor(String value)
	{
		String[] parts = null;
		String[] items;

		if (StringUtils2.isEmpty(value) == false)
		{
			parts = StringUtils2.splitBy(value, ",");
			if (parts != null && parts.length > 0)
			{
				if (parts[0].contains("="))
				{
					int pos;
					boolean foundFor;

					Vector addresses = new Vector();
					String leftItem;
					String rightItem;

					for (int i = 0; i < parts.length; i++)
					{
						items = StringUtils2.split(parts[i], ';');
						foundFor = false;
						if ((items != null) && items.length > 0)
						{
							for (int j = 0; j < items.length; j++)
							{
								if (StringUtils2.isEmpty(items[j]) == false)
								{
									pos = items[j].indexOf('=');
									if (pos > -1 && items[j].length() > pos + 1)
									{
										leftItem = items[j].substring(0, pos);
										rightItem = items[j].substring(pos + 1);

										if (StringUtils2.equalsIgnoreCase(leftItem, "for"))
										{
											addresses.add(rightItem);
											foundFor = true;
											break;
										}
									}
								}
							}
						}

						if (!foundFor)
						{
							addresses.add("unknown");
						}
					}

					parts = (String[]) addresses.toArray(new String[] {});

				}

				for (int i = 0; i < parts.length; i++)
				{
					if (StringUtils2.isEmpty(parts[i]) == false)
					{
						items = StringUtils2.split(parts[i], ':');
						// Two parts mean host:port and nine mean eight IPv6 groups plus a port;
						// "]:" marks a bracketed address with a port. In these cases the last ':'
						// and what follows are removed.
						if (items != null && (items.length == 2 || items.length == 9 || parts[i].contains("]:")))
						{
							// host.example:12345 127.0.0.1:12345 [0:0:0:0:0:0:0:127]:12345
							parts[i] = parts[i].substring(0, parts[i].lastIndexOf(':'));
						}
						if (parts[i].startsWith("[") && parts[i].endsWith("]"))
						{
							// [0:0:0:0:0:0:0:127]
							parts[i] = parts[i].substring(1, parts[i].length() - 1);
						}
					}
				}

				return parts;
			}
		}

		return new String[] {};
	}

	/**
	 * Reads the HTTPForwardedHeader setting from the _settings feed of the data set's
	 * language.service; null when that feed is absent.
	 */
	public static String getForwardedHeaderName(RecordStore dataSet) throws DatabaseException
	{

		ServiceCallbacks context = (ServiceCallbacks) dataSet.getService("language.service");

		MetadataTable settings = context.getFeed("_settings");
		return (settings != null) ? settings.getValue("HTTPForwardedHeader") : null;
	}

	public static boolean isOriginMismatch(String originHeader, String rsbUrlHeader)
	{
		String originHeaderNoDefault;
		boolean mismatch;

		if (originHeader == null)
		{
			return true;
		}

		originHeader = originHeader.trim();
		if (isNullOrEmpty(originHeader))
		{
			return true;
		}

		if (rsbUrlHeader == null)
		{
			return true;
		}

		rsbUrlHeader = rsbUrlHeader.trim();
		if (isNullOrEmpty(rsbUrlHeader))
		{
			return true;
		}

		// Position 5 fits "https"; a longer scheme is treated as a mismatch.
		int index = originHeader.indexOf("://");
		if (index < 0 || index > 5)
		{
			mismatch = true;
		}
		else
		{
			boolean ignoredSsl = false;
			boolean ignoredNonSsl = false;
			if (StringUtils2.startsWith(originHeader, "https://", true))
			{
				ignoredSsl = true;
			}
			else if (StringUtils2.startsWith(originHeader, "http://", true))
			{
				ignoredNonSsl = true;
			}

			int portIndex = rsbUrlHeader.indexOf(":");
			originHeaderNoDefault = rsbUrlHeader;
			if (portIndex > -1 && portIndex < rsbUrlHeader.length())
			{
				String port = rsbUrlHeader.substring(portIndex + 1);
				if ((ignoredSsl && "443".equals(port)) || (ignoredNonSsl && "80".equals(port)))
				{
					// leave out the default port.
					originHeaderNoDefault = rsbUrlHeader.substring(0, portIndex);
				}
			}

			String originPart = originHeader.substring(index + 3);
			if (!originPart.startsWith(rsbUrlHeader) && !originPart.startsWith(originHeaderNoDefault))
			{
				mismatch = true;
			}
			else if (originPart.length() > rsbUrlHeader.length() && !originPart.startsWith(rsbUrlHeader + "/")
					&& originPart.length() > originHeaderNoDefault.length() && !originPart.startsWith(originHeaderNoDefault + "/"))
			{
				mismatch = true;
			}
			else
			{
				mismatch = false;
			}
		}

		return mismatch;
	}
}
