/*
 * A one-pass scanner over a string that advances a cursor. It returns runs of letters and digits,
 * single delimiter characters, text up to a terminator, or digit runs. The line field only feeds
 * error messages, where the cursor position is reported as the column. The check helpers throw
 * through fail.
 */
package WelveVex;

class StringScanner extends ResultBase {

    private String text = "";

    private int pos;

    private int line;

    public StringScanner() {
        this.pos = 0;
        this.line = 0;
    }

    public StringScanner( String text ) {
        this.text = text;
        this.pos = 0;
        this.line = 0;
    }

    public StringScanner( String text, int line ) {
        this.text = text;
        this.pos = 0;
        this.line = line;
    }

    public String readToken(  ) {
        String str = "";
        // At the end of the text, and after trailing whitespace, the result is "".
        if ( atEnd(  ) ) 
            return "";

        skipWhitespace(  );
        while ( !atEnd(  ) ) {
            char ch = text.charAt( pos );
            // A delimiter ends a word but is returned alone when it comes first. For example,
            // "ab+c" yields "ab", then "+", then "c".
            if ( isDelimiter( ch ) ) {
                // If first char, add and return it.
                if ( str.length(  ) == 0 ) {
                    pos++;
                    str += ch;
                }
                break;
            }
            else if ( isSpace( ch ) ) { // whitespace, end token 
                break;
            }
            else {
                // non-delimiter char, keep adding chars.
                str += ch;
                pos++;
            }
        }
        return str;
    }

    public char peekChar(  ) {
        if ( atEnd(  ) ) 
            return 0;
        return text.charAt( pos );
    }

    public String peekToken(  ) {
        // Restores the cursor, so the next readToken returns the same token.
        int old = pos;
        String str = readToken(  );
        pos = old;
        return str;
    }

    public String readUntil( char ch ) {
        String str = "";
        if ( atEnd(  ) ) 
            return "";

        while ( !atEnd(  ) ) {
            // The terminator is consumed but left out of the result. If it is never found, the
            // rest of the text is returned.
            char ch2 = text.charAt( pos++ );
            if ( ch2 == ch ) {
                break;
            }
            else {
                str += ch2;
            }
        }
        return str;
    }

    public String readNumber( int first ) {
        String str = "";
        if ( atEnd(  ) ) 
            return "";

        // Skips first characters before collecting digits. For "x12;" with first 1, it returns
        // "12" and leaves the cursor on ';'.
        pos += first;
        while ( !atEnd(  ) ) {
            char ch = text.charAt( pos++ );
            if ( StringUtil3.isDigit( ch ) ) {
                str += ch;
            }
            else {
                // Steps back so the non-digit stays unread.
                pos--;
                break;
            }
        }
        return str;
    }

    public void skipWhitespace(  ) {
        while ( !atEnd(  ) && isSpace( text.charAt( pos ) ) ) {
            pos++;
        }
    }

    public boolean atEnd(  ) {
        return pos >= text.length(  );
    }

    public boolean isSpace( char ch ) {
        return StringUtil3.isWhitespace( ch );
    }

    public boolean isDelimiter( char ch ) {
        return !StringUtil3.isLetter( ch ) && !StringUtil3.isDigit( ch );
    }

    public boolean matchesIgnoreCase( String token, String str ) {
        if ( StringUtil3.isEmpty( token ) ) {
            return false;
        }
        return token.equalsIgnoreCase( str );
    }

    public boolean isSingleDelimiter( String str ) {
        if ( StringUtil3.isEmpty( str ) ) {
            return false;
        }
        else if ( str.length(  ) > 1 ) {
            return false;
        }
        return isDelimiter( str.charAt( 0 ) );
    }

    /**
     * Any token longer than one character counts as a word, whatever it contains.
     */
    public boolean isWordToken( String str ) {
        if ( StringUtil3.isEmpty( str ) ) {
            return false;
        }
        else if ( str.length(  ) > 1 ) {
            // If it's more than one char, must be a word.
            return true;
        }
        return !isDelimiter( str.charAt( 0 ) );
    }

    public void requireIfEmpty( String token, String str ) {
        if ( StringUtil3.isEmpty( token ) ) {
            errorPrematureEnd( str );
        }
    }

    public void expect( String str, String msg ) {
        // Empty input throws here, so the comparison below only runs on non-empty input.
        if ( StringUtil3.isEmpty( str ) ) {
            errorPrematureEnd( msg );
        }
        if ( !str.equalsIgnoreCase( msg ) ) {
            // The arguments are swapped on purpose so the message reads "Expected '<msg>' but
            // found '<str>'".
            errorExpected( msg, str );
        }
    }

    public void errorExpected( String str, String msg ) {
        fail( "Expected '" + str + "' but found '" + msg + "'." );
    }

    public void errorPrematureEnd( String str ) {
        fail( "Premature end of line/file while parsing " + str );
    }

    public void fail( String str ) {
        // The column is the 0-based cursor offset into text.
        throw StringUtil3.genericError( str + " Line " + line + ", Column " 
            + pos + "." );
    }
}
