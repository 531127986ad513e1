/*
 * Reads a comma-separated list of privilege names from a token stream into a caller-supplied list.
 * Multi-word privileges such as ALTER ROUTINE or REPLICATION CLIENT are joined into one
 * space-separated string. parsePrivileges consumes the first word of each item and uses matchesAny
 * to peek at the next token, consuming it only when it continues a known privilege. Parsing stops
 * at the first item not followed by a comma, leaving that token unread for the caller.
 */
package WelveVex;

import java.util.List;

/**
 * Used for parsing GRANT privileges lists.
 */
final class GrantPrivilegeParser {
    /**
     * Shared with the caller, who continues reading from wherever the parser stopped.
     */
    private final TokenStream stream;
    /**
     * Caller-owned output list; privileges are appended in the order they appear, after anything
     * already in it.
     */
    private final List<String> mPrivileges;

    public static final String PRIV_ALL = "ALL";
    public static final String PRIV_ALTER = "ALTER";
    public static final String PRIV_ALTER_ROUTINE = "ALTER ROUTINE";
    public static final String PRIV_CREATE = "CREATE";
    public static final String PRIV_CREATE_ROUTINE = "CREATE ROUTINE";
    public static final String PRIV_CREATE_TABLESPACE = "CREATE TABLESPACE";
    public static final String PRIV_CREATE_TEMPORARY_TABLES = "CREATE TEMPORARY TABLES";
    public static final String PRIV_CREATE_USER = "CREATE USER";
    public static final String PRIV_CREATE_VIEW = "CREATE VIEW";
    public static final String PRIV_DELETE = "DELETE";
    public static final String PRIV_DROP = "DROP";
    public static final String PRIV_EVENT = "EVENT";
    public static final String PRIV_EXECUTE = "EXECUTE";
    public static final String PRIV_FILE = "FILE";
    public static final String PRIV_GRANT_OPTION = "GRANT OPTION";
    public static final String PRIV_GRANT = "GRANT";
    public static final String PRIV_INDEX = "INDEX";
    public static final String PRIV_INSERT = "INSERT";
    public static final String PRIV_LOCK_TABLES = "LOCK TABLES";
    public static final String PRIV_PROCESS = "PROCESS";
    public static final String PRIV_PROXY = "PROXY";
    public static final String PRIV_REFERENCES = "REFERENCES";
    public static final String PRIV_RELOAD = "RELOAD";
    public static final String PRIV_REPLICATION_CLIENT = "REPLICATION CLIENT";
    public static final String PRIV_REPLICATION_SLAVE = "REPLICATION SLAVE";
    public static final String PRIV_SELECT = "SELECT";
    public static final String PRIV_SHOW = "SHOW";
    public static final String PRIV_SHOW_DATABASES = "SHOW DATABASES";
    public static final String PRIV_SHOW_VIEW = "SHOW VIEW";
    public static final String PRIV_SHUTDOWN = "SHUTDOWN";
    public static final String PRIV_SUPER = "SUPER";
    public static final String PRIV_TRIGGER = "TRIGGER";
    public static final String PRIV_UPDATE = "UPDATE";

    public GrantPrivilegeParser(TokenStream stream, List<String> privileges) {
        this.stream = stream;
        this.mPrivileges = privileges;
    }

    public void parsePrivileges() throws Exception {
        while(true) {
            Token tok = stream.next();
            String curPrivStr = tok.text;
            // ALL PRIVILEGES is reduced to ALL: the second word is consumed but never appended to
            // curPrivStr.
            if(tok.matchesText("ALL")) {
                if(matchesAny(new String[]{"PRIVILEGES"}, this.stream)) {
                    tok = this.stream.next();
                }
            } else if(tok.matchesText("ALTER")) {
                if(matchesAny(new String[]{"ROUTINE"}, this.stream)) {
                    tok = this.stream.next();
                    curPrivStr = curPrivStr + " " + tok.text;
                }
            } else if(tok.matchesText("CREATE")) {
                if(matchesAny(new String[]{"ROUTINE", "TABLESPACE", "TEMPORARY", "USER", "VIEW"}, this.stream)) {
                    tok = this.stream.next();
                    curPrivStr = curPrivStr + " " + tok.text;
                }

                // This check runs after the first suffix, so CREATE TEMPORARY TABLES is recorded
                // as one three-word entry.
                if(matchesAny(new String[]{"TABLES"}, this.stream)) {
                    tok = this.stream.next();
                    curPrivStr = curPrivStr + " " + tok.text;
                }
            } else if(tok.matchesText("GRANT")) {
                if(matchesAny(new String[]{"OPTION"}, this.stream)) {
                    tok = this.stream.next();
                    curPrivStr = curPrivStr + " " + tok.text;
                }
            } else if(tok.matchesText("LOCK")) {
                if(matchesAny(new String[]{"TABLES"}, this.stream)) {
                    tok = this.stream.next();
                    curPrivStr = curPrivStr + " " + tok.text;
                }
            } else if(tok.matchesText("REPLICATION")) {
                if(matchesAny(new String[]{"CLIENT", "SLAVE"}, this.stream)) {
                    tok = this.stream.next();
                    curPrivStr = curPrivStr + " " + tok.text;
                }
            } else if(tok.matchesText("SHOW") && matchesAny(new String[]{"DATABASES", "VIEW"}, this.stream)) {
                tok = this.stream.next();
                curPrivStr = curPrivStr + " " + tok.text;
            }

            // curPrivStr starts as the first token's own text, so a privilege without a branch
            // above, such as SELECT, is added exactly as written.
            this.mPrivileges.add(curPrivStr);
            // Peeking rather than reading leaves whatever follows the list in the stream for the
            // caller.
            Token nextToken = this.stream.peek();
            if(!nextToken.matchesText(",")) {
                return;
            }

            // Consumes the comma so the next iteration starts on the following privilege name.
            this.stream.next();
        }
    }

    /**
     * Looks only at the next token without consuming it and returns true on the first keyword it
     * matches; an empty keyword array gives false.
     */
    private boolean matchesAny(String[] keywords, TokenStream stream) throws Exception {
        Token peek = stream.peek();

        for(int x = 0; x < keywords.length; ++x) {
            String key = keywords[x];
            if(peek.matchesText(key)) {
                return true;
            }
        }

        return false;
    }
}
