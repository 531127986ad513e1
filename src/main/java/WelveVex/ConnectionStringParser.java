package WelveVex;

public class ConnectionStringParser
{
	private String connectionString;
	private int position;
	private StringBuffer buffer;
	private boolean keyOnlyAllowed;
	private char separator;
	private boolean bracesEnabled;

	private static final int STATE_START              = 1;
	private static final int STATE_KEY                = 2;
	private static final int STATE_KEY_END            = 3;
	private static final int STATE_VALUE_START        = 4;
	private static final int STATE_UNQUOTED_VALUE     = 5;
	private static final int STATE_DOUBLE_QUOTED      = 6;
	private static final int STATE_DOUBLE_QUOTE_END   = 7;
	private static final int STATE_SINGLE_QUOTED      = 8;
	private static final int STATE_SINGLE_QUOTE_END   = 9;
	private static final int STATE_VALUE_END          = 10;
	private static final int STATE_TRAILING           = 11;
	private static final int STATE_KEY_ONLY           = 12;
	private static final int STATE_BRACE_VALUE        = 13;
	private static final int STATE_BRACE_END          = 14;
	private static final int STATE_BRACE_CLOSE_PENDING = 15;

	public ConnectionStringParser( String connectionString )
		throws Exception
	{
		keyOnlyAllowed = false;
		separator = ';';
		bracesEnabled = false;

		if (null == connectionString)
			throw Messages3.createError("ConnectionStringException", "The connection string is invalid.", new Object[] {});

		this.connectionString = connectionString;
		position = 0;
		buffer = new StringBuffer();
	}

	public void setBracesEnabled(boolean bracesEnabled) {
		this.bracesEnabled = bracesEnabled;
	}
  public void setKeyOnlyAllowed(boolean keyOnlyAllowed){
    this.keyOnlyAllowed = keyOnlyAllowed;
  }
  public void setSeparator(char separator){
    this.separator = separator;
  }

  public UrlPair nextEntry()
    throws Exception
	{
    if (position >= connectionString.length())
      return null;

    UrlPair entry = new UrlPair();
    buffer.setLength(0);

    int state = STATE_START;
    int len = connectionString.length();
    char ch = '\u0000';

    while (position < len){
      ch = connectionString.charAt(position);
      
      switch (state){
      case STATE_START :
        if (separator != ch && !Character.isWhitespace(ch)){
          if (ch == '\u0000'){
            state = STATE_TRAILING;
          }
				  else if ('=' == ch)
					  state = STATE_KEY_END;
          else{
            state = STATE_KEY;
            buffer.append(ch);
          }
        }
        break;
			case STATE_KEY:
				if ('=' == ch)
					state = STATE_KEY_END;
				else if (keyOnlyAllowed && separator == ch){
					state = STATE_KEY_ONLY;
					entry.first = trimTrailing( buffer );
					entry.second = StringUtil2.normalizeKey(entry.first);
				}
				else
					buffer.append( ch );
				break;
			case STATE_KEY_END:
				if ('=' == ch){
					state = STATE_KEY;
					buffer.append( '=' );
				}
				else{
					// extract key
					entry.first = trimTrailing( buffer );
					entry.second = StringUtil2.normalizeKey(entry.first);
					if (null == entry.second || 0 == (entry.second).length())
						throw Messages3.createError("ConnectionStringException", "Invalid connection string syntax at index [{0}]", new Object[] {Integer.valueOf( position )});

          // check key syntax
					if (!isValidKey( entry.second, separator ))
						throw Messages3.createError("ConnectionStringException", "Invalid connection string key name [{0}]", new Object[] {entry.second});

					buffer.setLength( 0 );
					state = STATE_VALUE_START;
				}
				break;
			case STATE_VALUE_START:
			case STATE_UNQUOTED_VALUE:
			case STATE_VALUE_END:
				// handled after the switch
				break;
			case STATE_DOUBLE_QUOTED:
				if ('"' == ch){
					state = STATE_DOUBLE_QUOTE_END;
        }
				else if ('\u0000' == ch)
					throw Messages3.createError("ConnectionStringException", "Invalid connection string syntax at index [{0}]", new Object[] {Integer.valueOf( position )});
				else
					buffer.append( ch );
				break;
			case STATE_SINGLE_QUOTED:
				if ('\'' == ch){
					state = STATE_SINGLE_QUOTE_END;
        }
				else if ('\u0000' == ch)
					throw Messages3.createError("ConnectionStringException", "Invalid connection string syntax at index [{0}]", new Object[] {Integer.valueOf( position )});
				else
					buffer.append( ch );
				break;
			case STATE_BRACE_VALUE:
				if ('}' == ch){
					state = STATE_BRACE_END;
        }
				else if ('\u0000' == ch)
					throw Messages3.createError("ConnectionStringException", "Invalid connection string syntax at index [{0}]", new Object[] {Integer.valueOf( position )});
				else
					buffer.append( ch );
				break;
			case STATE_BRACE_END:
				if ('}' == ch){
					state = STATE_BRACE_VALUE;
					buffer.append( ch );
				}
				else{
					entry.third = extractValue( buffer, false );
					state = STATE_VALUE_END;
				}
				break;
			case STATE_DOUBLE_QUOTE_END:
				if ('"' == ch){
					state = STATE_DOUBLE_QUOTED;
					buffer.append( ch );
				}
				else{
					entry.third = extractValue( buffer, false );
					state = STATE_VALUE_END;
				}
				break;
			case STATE_SINGLE_QUOTE_END:
				if ('\'' == ch){
					state = STATE_SINGLE_QUOTED;
					buffer.append( ch );
				}
				else{
					entry.third = extractValue( buffer, false );
					state = STATE_VALUE_END;
				}
				break;
			case STATE_TRAILING:
            if (ch != '\u0000' && !Character.isWhitespace(ch)){
              throw Messages3.createError("ConnectionStringException", "Invalid connection string syntax at index [{0}]", new Object[] {Integer.valueOf( position )});
            }
            break;
        case STATE_BRACE_CLOSE_PENDING:
          // this could be '}' and terminate the value
          if ('}' == ch){
            state = STATE_BRACE_VALUE;
          }
          else{
            // we didn't find '}' so start buffering value
            buffer.append( '}' );
            state = STATE_UNQUOTED_VALUE;
          }
          break;
			default:
				throw Messages3.createError("ConnectionStringException", "Invalid connection string syntax at index [{0}]", new Object[] {Integer.valueOf( position )});
        } // end switch (state)

        // these states also see the character that moved the parser into them
        if (state == STATE_UNQUOTED_VALUE){
          // leave position at the separator
          if (separator == ch){
            break;
          }
          buffer.append( ch );
        }
        else if (state == STATE_VALUE_START){
				if ('\'' == ch){
					state = STATE_SINGLE_QUOTED;
        }
				else if ('"' == ch){
					state = STATE_DOUBLE_QUOTED;
        }
				else if (bracesEnabled && '{' == ch){
					state = STATE_BRACE_VALUE;
        }
				else if (bracesEnabled && '}' == ch){
					state = STATE_BRACE_CLOSE_PENDING;
        }
				else if (separator == ch || '\u0000' == ch){
					// leave position at the separator
					break;
				}
				else{
					state = STATE_UNQUOTED_VALUE;
					buffer.append( ch );
				}
        }
        else if ((state == STATE_VALUE_END || state == STATE_KEY_ONLY) && !Character.isWhitespace(ch)){
              // we've got a new separator, break and leave position there
              if (separator == ch){
                break;
              }
              // we've got more trailing stuff
				if ('\u0000' != ch)
					throw Messages3.createError("ConnectionStringException", "Invalid connection string syntax at index [{0}]", new Object[] {Integer.valueOf( position )});
				state = STATE_TRAILING;
        }
        position++;
    } //end while()

		switch (state){
		case STATE_UNQUOTED_VALUE:
      entry.third = extractValue( buffer, true );
			if (entry.third.length() > 0 && (entry.third.charAt( entry.third.length() - 1 ) == '\'' || entry.third.charAt( entry.third.length() - 1 ) == '"'))
				throw Messages3.createError("ConnectionStringException", "Invalid connection string syntax at index [{0}]", new Object[] {Integer.valueOf( position )});
			break;
		case STATE_VALUE_END:
		case STATE_DOUBLE_QUOTE_END:
		case STATE_SINGLE_QUOTE_END:
		case STATE_BRACE_END:
			entry.third = extractValue( buffer, false );
			break;
		case STATE_KEY_ONLY:
			entry.third = null;
			break;
		case STATE_KEY:
			if (keyOnlyAllowed){
				entry.first = trimTrailing( buffer );
        entry.second = StringUtil2.normalizeKey(entry.first);
				entry.third = null;
			}
			else
			  throw Messages3.createError("ConnectionStringException", "Invalid connection string syntax at index [{0}]", new Object[] {Integer.valueOf( position )});
			break;
		case STATE_START:
		case STATE_VALUE_START:
		case STATE_TRAILING:
			break;
		case STATE_DOUBLE_QUOTED:
		case STATE_SINGLE_QUOTED:
		case STATE_BRACE_VALUE:
			throw Messages3.createError("ConnectionStringException", "Invalid connection string syntax at index [{0}]", new Object[] {Integer.valueOf( position )});
		case STATE_KEY_END:
			{
				entry.first = trimTrailing( buffer );
				entry.second = StringUtil2.normalizeKey(entry.first);
				if (null == entry.second || 0 == (entry.second).length())
					throw Messages3.createError("ConnectionStringException", "Invalid connection string syntax at index [{0}]", new Object[] {Integer.valueOf( position )});
			}
			break;
		default:
			throw Messages3.createError("ConnectionStringException", "Invalid connection string syntax at index [{0}]", new Object[] {Integer.valueOf( position )});
		} // end of switch

    if (separator == ch && position < connectionString.length())
      position += 1;

		return entry;
	}

	private static String trimTrailing( StringBuffer strBuf )
	{
		int len = strBuf.length();
		while (0 < len && Character.isWhitespace( strBuf.charAt( len - 1 ) ))
			len -= 1;
		return strBuf.substring( 0, len );
	}

	private static String extractValue( StringBuffer strBuf, boolean trim )
	{

		int start = 0;
		int len = strBuf.length();
		if (trim){
			while (start < len && Character.isWhitespace( strBuf.charAt( start ) ))
				start += 1;
			while (0 < len && Character.isWhitespace( strBuf.charAt( len - 1 ) ))
				len -= 1;
		}
		return strBuf.substring( start, len );
	}

	private static boolean isValidKey( String key, char separator )
	{
		// key cannot be null, no empty keys either
		if (null == key || 0 >= key.length())
			return false;

		// first char cannot be the separator
		if (separator == key.charAt( 0 ))
			return false;

		// first char cannot be whitespace
		if (Character.isWhitespace( key.charAt( 0 ) ))
			return false;

		// no null chars in key
		if (-1 != key.indexOf( 0 ))
			return false;

		return true;
	}
}
