package WelveVex;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for encoding objects to JSON and parsing JSON paths.
 */
final class JsonHelper {
	/**
	 * Listener that turns parse events into a flat list of alternating name and text entries.
	 */
	class PathCollector implements ProfileMarker {
		private final java.util.List<String> parts = new ArrayList<String>();
		
		/**
		 * Holds the text of the current element only; cleared at each element start.
		 */
		private final StringBuilder name = new StringBuilder(100);
		
		private String lastName;
		
		private Exception error;
		
		
		/**
		 * Initializes a new instance to collect object path entries.
		 */
		public PathCollector() {}
		
		/**
		 * Get any exception occurred during the parsing operation.
		 * @return The exception or null.
		 */
		public Exception getError() {
			return error;
		}
		
		/**
		 * Gets all the information collected so far.
		 * @return All information.
		 */
		public java.util.List<String> getParts() {
			return parts;
		}
		
		
		@Override
		public void beginElement(String text) {
			name.append(text);
		}
		
		
		@Override
		public void endDocument() {
		}
		
		@Override
		public void writeAttribute(String text) {
			// Appends a pair per element end: the last started element name, then its accumulated
			// text. Nested elements can repeat a name, since lastName is not restored on close.
			parts.add(lastName);
			parts.add(name.toString());
		}
		
		
		@Override
		public void writeValue(int errorCode, String errorMessage) {
			// Only the last reported error is kept; earlier ones are overwritten.
			error = new Exception(errorMessage);
		}
		
		
		@Override
		public void writeText(String title) {
		}
		
		@Override
		public void writeCdata(String title) {
		}
		
		
		@Override
		public void endElement() {	
		}
		

		@Override
		public void writeComment(String text) {
			lastName = text;
			name.setLength(0);
		}
	}
	
	
	/**
	 * The buffer used to encode data.
	 */
	private StringBuilder buffer;

	/**
	 * The object used to parse path strings.
	 */
	private TextResponse parser;

	
	/**
	 * Converts an object to JSON.
	 * @param obj The object to encode.
	 * @return The JSON object.
	 * @throws Exception if the conversion fails.
	 */
	public String toJson(ColumnSource obj) throws Exception {
		// Returns null for a null object and also when no attribute has a non-null value, never
		// "{}".
		if (obj == null)
			return null;
		
		// The buffer is reused across calls, so this instance is not for concurrent use.
		if (buffer == null)
			buffer = new StringBuilder(100);
		else
			buffer.setLength(0);

		buffer.append('{');
		
		String[] names = obj.getAttributeNames();
		
		for (int i = 0; names != null && i < names.length; i++) {
			String n = names[i];
			String v = obj.getAttribute(n);
			
			if (v != null) {
				// Length above 1 means a pair follows the opening brace, so a separator is needed.
				if (buffer.length() > 1)
					buffer.append(',');
				
				StringUtil2.appendQuoted(n, true, buffer);
				buffer.append(':');
				StringUtil2.appendQuoted(v, true, buffer);
			}
		}
		
		if (buffer.length() > 1) {
			buffer.append('}');
			return buffer.toString();
		}
		
		return null;
	}

	
	/**
	 * Parses a path expression into a list of name/value pairs.
	 * @param path The path string.
	 * @return The list of name/value pairs.
	 * @throws Exception if the path is invalid.
	 */
	public java.util.List<String> parsePath(String path) throws Exception {
		// Null or empty paths return null rather than an empty list.
		if (StringUtil2.isEmpty(path))
			return null;
		
		// The parser is built once and reset on later calls; a fresh collector per call keeps
		// results separate.
		if (parser == null) {
			parser = new TextResponse(); 

			parser.setBuildDom(false);
			parser.config("CacheContent=false"); //$NON-NLS-1$
			parser.config("FireEventsOnBrackets=false"); //$NON-NLS-1$
			parser.config("StringProcessingOptions=3"); //$NON-NLS-1$
		} else
			parser.reset();
		
		PathCollector c = new PathCollector();
		
		parser.setListener(c);

		parser.writeString(path);
		
		Exception e = c.getError();
		
		// Parse errors reported through the listener are rethrown only after writeString returns.
		if (e != null)
			throw e;
		
		return c.getParts();
	}
}
