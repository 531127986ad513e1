package WelveVex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Splits a python records file into tokens: quoted strings (returned without their quotes), runs
 * of letters, digits, '_' and '.', or one other character. Comments from '#' to the end of the
 * line are skipped. The line number is only used in error messages.
 */
class TokenReader extends ResultBase {

    private BufferedReader reader;

    // the next unread character, or -1 at end of input
    private int next;

    private int line;

    public TokenReader( InputStream stream ) {
        this.reader = new BufferedReader( new InputStreamReader( stream, StandardCharsets.UTF_8 ) );
        this.line = 1;
        this.next = readChar(  );
    }

    private int readChar(  ) {
        try {
            return reader.read(  );
        }
        catch ( IOException ex ) {
            throw new ApiException( ex );
        }
    }

    private void advance(  ) {
        if ( next == '\n' ) {
            line++;
        }
        next = readChar(  );
    }

    private void skipWhitespaceAndComments(  ) {
        while ( next != -1 ) {
            if ( next == '#' ) {
                while ( next != -1 && next != '\n' ) {
                    advance(  );
                }
            }
            else if ( Character.isWhitespace( (char) next ) ) {
                advance(  );
            }
            else {
                break;
            }
        }
    }

    private boolean isWordChar( int ch ) {
        return StringUtil3.isLetter( (char) ch ) || StringUtil3.isDigit( (char) ch ) || ch == '_' || ch == '.';
    }

    public boolean isEof(  ) {
        skipWhitespaceAndComments(  );
        return next == -1;
    }

    /**
     * Returns "" at end of input.
     */
    public String readToken(  ) {
        skipWhitespaceAndComments(  );
        if ( next == -1 ) {
            return "";
        }

        StringBuffer str = new StringBuffer(  );
        if ( next == '\'' || next == '"' ) {
            int quote = next;
            advance(  );
            while ( next != -1 && next != quote ) {
                str.append( (char) next );
                advance(  );
            }
            if ( next == -1 ) {
                fail( "Unterminated string." );
            }
            advance(  );
            return str.toString(  );
        }

        if ( !isWordChar( next ) ) {
            str.append( (char) next );
            advance(  );
            return str.toString(  );
        }

        while ( next != -1 && isWordChar( next ) ) {
            str.append( (char) next );
            advance(  );
        }
        return str.toString(  );
    }

    public boolean matchesIgnoreCase( String token, String str ) {
        if ( StringUtil3.isEmpty( token ) ) {
            return false;
        }
        return token.equalsIgnoreCase( str );
    }

    public void requireToken( String token, String str ) {
        if ( StringUtil3.isEmpty( token ) ) {
            fail( "Premature end of file while parsing " + str + "." );
        }
    }

    public String readRequiredToken( String str ) {
        String token = readToken(  );
        requireToken( token, str );
        return token;
    }

    /**
     * Case-insensitive comparison; an empty token reports premature end.
     */
    public void expectToken( String token, String str ) {
        requireToken( token, str );
        if ( !token.equalsIgnoreCase( str ) ) {
            fail( "Expected '" + str + "' but found '" + token + "'." );
        }
    }

    public void fail( String str ) {
        throw StringUtil3.genericError( str + " Line " + line + "." );
    }

    public void close(  ) {
        try {
            reader.close(  );
        }
        catch ( IOException ex ) {
            // nothing left to read from a reader that cannot be closed
        }
    }
}
