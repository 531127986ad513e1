/*
 * JSON_SUM adds up numeric values selected from JSON. If the first argument is a TextResponse,
 * sumJsonValues reads the normalised path directly, expanding each "[x]" over the array. Any
 * failure there is logged and yields null. Otherwise the first argument is JSON text:
 * collectJsonValues parses it with JsonDocument, selects values by index, range or "all", and the
 * non-null values are summed.
 */
package WelveVex;

import java.util.Iterator;
import java.util.Vector;

/**
 * Implementation of JSON_SUM
 * 
 */
public class JsonSumFunction extends BaseFunction 
{
	public static final String FUNCTION_NAME = "JSON_SUM";
	
	/** 
	 * The Array Marker
	 */
	public static final String ARRAY_MARKER = "[x]";

	/**
	 * Create a new Json_Sum function
	 */
	public JsonSumFunction() 
	{
		super(FUNCTION_NAME, 8, 1, 2);
	}

	/*
	 * @see BaseFunction#invoke(FunctionCallContext, java.lang.Object[])
	 */
	@Override
	public Object invoke(FunctionCallContext request, Object[] argument) 
		throws Exception
	{
		checkArgumentCount(argument);

		TextResponse jsonSource = null;
		// Slot 0 stays null when the first argument is a TextResponse, because that argument is
		// kept in jsonSource instead.
		String[] nonJSONArgument = new String[argument.length];
		for (int i = 0; i < argument.length; i++) 
		{
			Object current = argument[i];
			if (i == 0 && current instanceof TextResponse)
					jsonSource = (TextResponse) current;
			else
					nonJSONArgument[i] = BaseObject.toStringValue(current, (String) null);
		}
		if (jsonSource != null)
		{
			// The path is empty when no second argument is given.
			String jsonPath = JsonPathUtil.normalize(argument.length >= 2 ? nonJSONArgument[1] : ""); //$NON-NLS-1$
			try
			{
				return sumJsonValues(jsonSource, jsonPath);
			}
			catch (Exception ex)
			{
				// The error is logged at level 3 only when both a connection config and its logger
				// exist. Either way the call returns null rather than throwing.
				ConnectionProperties conn = request.getConnectionConfig();
				if (conn != null)
				{
					Logger3 tracer = conn.getLogger();
					if (tracer != null)
					{
						tracer.log(
							3, 
							"[2|Q-Id]\t[FUNC|Errmsg] ", 
							"{0}: {1}", 
							new String[] { FUNCTION_NAME, ErrorCodeException.messageOf(ex) });
						
					}
				}
				return null;
			}
		}

		// otherwise - string
		Double result = null;
		Vector extracted = collectJsonValues(nonJSONArgument); 
		double sum = 0.d;
		for (Iterator iter = extracted.iterator(); iter.hasNext();)
		{
			Object object = iter.next();
			// Null entries, from a missing or JSON-null value, are skipped. The result stays null
			// until a non-null entry appears, so selecting nothing returns null, not 0.
			if (object != null)
			{
				String current = (String) object;
				try
				{
					// Any exception from the conversion is reported as a non-numeric value error.
					sum += StringUtil2.toDouble(current, 0.0D);
				}
				catch (Exception e)
				{
					String message = ErrorFactory4.format("The value {0} is not a numeric.", new Object[] { current });
					throw ErrorFactory4.createException("Function", message, new Object[0]);
				}
				result = new Double(sum);
			}
		}
		return result;
	}

	/**
	 * Collects the values selected by the JSON path in argument[1]
	 * from the JSON text in argument[0].
	 */
	public static Vector collectJsonValues(String[] argument) throws DatabaseException
	{
		try 
		{
			String jsonSource = argument[0];
			if (StringUtil2.isNullOrEmpty(jsonSource))
				return new Vector();
			
			String jsonPath = ""; //$NON-NLS-1$
			if (argument.length >= 2)
			{
				jsonPath = argument[1];
			}
			boolean alwaysArray = false;
			// The index base is fixed here. Paths not starting with "/" count from 0 (currentIndex
			// = i), and "/" paths count from 1. A "$" path is therefore 0-based, since "$" is
			// stripped only afterwards.
			if (!jsonPath.startsWith("/")) //$NON-NLS-1$
				alwaysArray = true;
			if (jsonPath.startsWith("$")) // standard syntax //$NON-NLS-1$
				jsonPath = jsonPath.substring(1);

			StringBuffer jsonPathBase = new StringBuffer(); 
			StringBuffer jsonPathSuffix = new StringBuffer(); 
					
			String index = ""; //$NON-NLS-1$
			boolean isAll = false;
			boolean fromInterval = false;
			int left = -1;
			int right = -1;
			jsonPathBase.append("/json/"); //$NON-NLS-1$
			int start = jsonPath.indexOf("["); //$NON-NLS-1$
			int end = jsonPath.indexOf("]"); //$NON-NLS-1$
			// Only the first "[...]" pair is split out. Dots on either side become slashes, and
			// the part before the bracket is appended under "/json/".
			if (start != -1 && end != -1)
			{
				String basePath = jsonPath.substring(0, start).replace('.', '/');
				jsonPathBase.append(basePath);
				if (!basePath.endsWith("/") //$NON-NLS-1$
						&& basePath.length() > 0)
					jsonPathBase.append("/"); //$NON-NLS-1$
				String jsonPathEnd = jsonPath.substring(end + 1).replace('.', '/');
				if (!jsonPathEnd.startsWith("/") //$NON-NLS-1$
						&& jsonPathEnd.length() > 0)
					jsonPathSuffix.append("/"); //$NON-NLS-1$
				jsonPathSuffix.append(jsonPathEnd);
				index = jsonPath.substring(start + 1, end);
			}
			try 
			{
				// An empty index, from no brackets or "[]", selects every child.
				if (index.length() > 0)
				{
					int jsonPathIndexSeparator = index.indexOf(".."); //$NON-NLS-1$
					// For "a..b", a missing or unparsable bound becomes -1. A right bound of -1
					// leaves the range open-ended, and a left bound of -1 admits every position
					// from the start.
					if (jsonPathIndexSeparator > -1)
					{
						fromInterval = true;
						left = StringUtil2.parseInt(index.substring(0, jsonPathIndexSeparator), -1);
						right = StringUtil2.parseInt(index.substring(jsonPathIndexSeparator + 2), 
								-1);
					}
					else if (index.equalsIgnoreCase("x")) // all //$NON-NLS-1$
						isAll = true;
					else
					{
						// An unparsable single index becomes -1, which never equals a position, so
						// nothing is selected.
						left = StringUtil2.parseInt(index, -1);
					}
				}
				else
				{
					isAll = true;
				}
			}
			catch (DatabaseException ex)
			{
				String message = ErrorFactory4.format("Invalid path :{0}, {1}.", 
						new Object[]{jsonPath, ErrorCodeException.messageOf(ex)});
				throw ErrorFactory4.createException("Function", message, new Object[0]);
			}
			
			JsonDocument parser = new JsonDocument(null, new Object());
			parser.setBuildDom(true);
			parser.parse(jsonSource);
				
			Vector result = new Vector();
			// The XPath counts children from 1; currentIndex is the position the index is read in.
			if (parser.hasPath(jsonPathBase.toString()))
			{
				int count = parser.getChildCount();
				for (int i = 0; i < count; i++)
				{
					int currentIndex = alwaysArray ? i : i + 1;
					boolean match = false;
					if (fromInterval)
					{
						// Bounds are inclusive. Example: "items[1..2].price" is 0-based, so
						// children i=1 and i=2 match and are read at XPath positions [2] and [3].
						if (currentIndex >= left && ((currentIndex <= right) || (right == -1)))
							match = true;
					}
					else
					{
						if (isAll)
							match = true;
						else if (currentIndex == left)
							match = true;
					}
					if (match)
					{
						String current = null;
						// A selected element whose suffix path is missing or JSON null still adds
						// a null entry.
						if (parser.hasPath(jsonPathBase.toString() + "[" + (i + 1) + "]" + jsonPathSuffix.toString()) //$NON-NLS-1$ //$NON-NLS-2$
								&& parser.getType() != JsonDocument.TYPE_NULL)
							current = parser.getStringValue();
						
						result.add(current);
					}
				}
			}
			return result;
		}
		catch (Exception ex)
		{
			// Any failure, including the invalid-path error raised above, is rewrapped as a
			// Function error carrying the same message.
			throw ErrorFactory4.createException("Function", ErrorCodeException.messageOf(ex), new Object[0]);
		}
	}
	
	/*
	 * Sums up the values at the given path.
	 * '[x]' in the path stands for every element of the array.
	 */
	private static double sumJsonValues(TextResponse jsonSource, String jsonPath) throws Exception
	{
		if (!jsonPath.contains(ARRAY_MARKER))
		{
			if (!jsonSource.hasPath(jsonPath))
				return 0;
			jsonSource.setPath(jsonPath);
			return StringUtil2.toDouble(jsonSource.getStringValue(), 0.d);
		}
		
		double result = 0.d;
		
		int pathLength = jsonPath.length();
		// Only the first marker is expanded at each level; later markers are expanded by the
		// recursive calls. Example: "a[x].b[x].c" with two elements under "a" recurses on
		// "a[0].b[x].c" and "a[1].b[x].c".
		int index = jsonPath.indexOf(ARRAY_MARKER);
		String beforeArray = jsonPath.substring(0, index);
		String afterArray = jsonPath.substring(index + ARRAY_MARKER.length(), pathLength);
		
		jsonSource.setPath(beforeArray);
		int size = jsonSource.getChildCount();
		for (int x = 0; x < size; x++)
		{
			StringBuilder path = new StringBuilder();
			path.append(beforeArray);
			path.append("["); //$NON-NLS-1$
			path.append(x);
			path.append("]"); //$NON-NLS-1$
			path.append(afterArray);	
			result += sumJsonValues(jsonSource, path.toString());
		}
		return result;
	}

	
}
