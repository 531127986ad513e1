/*
 * Parses delimited name=value text into a Vector of pairs, and join turns them back into text. The
 * parser scans character by character in two states: reading a name until '=' or the delimiter,
 * then reading a value until an unquoted delimiter. Tokens are trimmed, and values lose one pair
 * of surrounding quotes. toString writes name="value", so join produces text this parser accepts
 * again.
 */
package WelveVex;

import java.util.Vector;

class NameValuePair2{
	private final static int STATE_NAME = 0;
	private final static int STATE_VALUE = 1;	
	private String name = "";
	private String value = "";
	
	/**
	 * Trims whitespace from both ends, then removes one leading and one trailing double quote if
	 * present. For example, ` "abc" ` becomes abc.
	 */
	private static String extractToken(char[] array, int s, int e, boolean whitespaceEnabled, boolean removeQuotes){
		if (whitespaceEnabled){
			while (s < array.length && isSpace(array[s])) s++;
			while (e > s && isSpace(array[e - 1])) e--;
		}
		
		if (removeQuotes){
			if (s < e && array[s] == '"') s++;
			if (s < e && array[e - 1] == '"') e--;
		}
		
		return new String(array, s, e - s);
	}
	
	private static boolean isSpace(char c){
		return Character.isWhitespace(c);
	}
	
	public static Vector parse(String s, char itemDelimiter) throws SqlException2{
		Vector vec4 = new Vector();
		parse(vec4, s, itemDelimiter);
		return vec4;
	}
	
	/**
	 * With ';' as the delimiter, a=1;b="x;y";c gives a=1, b=x;y and c with an empty value. The
	 * quote toggles insideQuote, so the inner ';' does not split. Appends to the given Vector and
	 * returns it.
	 */
	public static Vector parse(Vector vec4, String s, char itemDelimiter) throws SqlException2{	
		int state = STATE_NAME;
		int localStartPos = 0, ei = 0;
		String name = "", value = "";		
		boolean insideQuote = false;		
		char[] array = s.toCharArray();
		int startPos = 0;
		int index = startPos, localCopyPos = startPos;		
		
		while (index < array.length){
			char c = array[index];
			
			switch(state){
				case STATE_NAME:
					// Only the first '=' ends a name, because '=' has no meaning in the value
					// state. a=b=c gives the value b=c.
					if (c == '='){
						name = extractToken(array, localCopyPos, index, true, false);							
						localCopyPos = index + 1;
						state = STATE_VALUE;
					}else if (c == itemDelimiter){
						name = extractToken(array, localCopyPos, index, true, false);
						vec4.addElement(new NameValuePair2(name, ""));
						localCopyPos = index + 1;
					}
					break;
				case STATE_VALUE:
					if (c == '"')
						insideQuote = !insideQuote;
					else if (c == itemDelimiter && !insideQuote){
						value = extractToken(array, localCopyPos, index, true, true);
						vec4.addElement(new NameValuePair2(name, value));
						localCopyPos = index + 1;
						state = STATE_NAME;
					}
					break;
			}
			
			index++;
		}
		
		// Flushes the last item, which has no trailing delimiter to end it.
		if (state == STATE_VALUE){
			value = extractToken(array, localCopyPos, index, true, true);
			vec4.addElement(new NameValuePair2(name, value));
		}else{
			// Skips the empty tail, so a=1; yields one pair and an empty string yields none.
			if (index > localCopyPos){
				name = extractToken(array, localCopyPos, index, true, false);
				vec4.addElement(new NameValuePair2(name, ""));
			}
		}
		
		return vec4;
	}
	
	public static String join(Vector vec4){
		return join(vec4, ";");
	}
	
	/**
	 * The delimiter goes only between items. Values are quoted as they are, without escaping.
	 */
	public static String join(Vector vec4, String delim){
		StringBuffer strbuf = new StringBuffer();
		for (int pos4 = 0; pos4 < vec4.size(); pos4++){
			NameValuePair2 v4 = (NameValuePair2)vec4.elementAt(pos4);
			strbuf.append(v4.toString());
			if (pos4 < vec4.size() - 1) strbuf.append(delim);
		}
		
		return strbuf.toString();
	}
	
	/**
	 * The first case-insensitive match wins. A missing name and an empty value both return "".
	 */
	public static String getValue(Vector vec4, String name){
		for (int pos4 = 0; pos4 < vec4.size(); pos4++){
			NameValuePair2 v4 = (NameValuePair2)vec4.elementAt(pos4);
			if (v4.matchesName(name)) return v4.getValue();
		}
		
		return "";
	}
	
	public NameValuePair2(String name, String value) {
		this.name = name;
		this.value = value;
	}
	
	public void setName(String value){
		name = value;
	}
	
	public String getName(){
		return name;
	}
	
	public void setValue(String value){
		this.value = value;
	}
	
	public String getValue(){
		return value;
	}
	
	public boolean matchesName(String name){
        return name.equalsIgnoreCase(this.name);
    }
	
	@Override
	public String toString(){
        return name + "=\"" + value + "\"";
    }
}
