/*
 * Gathers error codes, error messages and success codes from a stream of path and value
 * notifications and turns them into a DatabaseException. Paths come from a MetadataTable, a
 * Hashtable of string arrays or parallel arrays, and a path containing * is stored as a LIKE
 * pattern with % apart from exact paths. appendTo(builder) opens a matching window when the
 * current path starts with the common prefix of the error paths. appendTo(builder, value) feeds
 * values to checkLine until the path that opened the window comes round again. buildError then
 * returns a matched retry rule, a built exception or null, and reset clears the gathered values
 * between responses while keeping the configuration.
 */
package WelveVex;

import java.util.Hashtable;
import java.util.Vector;

public class ErrorMatcher implements TextAppender
{
    /**
     * Used as the exception code when message texts were found but no error code value.
     */
    protected static final String defaultErrorCode = "500";

    /**
     * The retry rule whose value matched last; buildError returns it before anything else.
     */
    private ErrorInfo matched = null;
    /**
     * True while the matching window is open; retryStart holds the path that opened it.
     */
    private boolean matching = false;
    /**
     * Common prefix of the configured error paths; when null, any path opens the window.
     */
    private String retryPattern;
    private String retryStart;

    /**
     * Error code values in order of arrival; buildError pairs them by index with messageTexts.
     */
    private final Vector<String> messages = new Vector<String>();
    /**
     * Values found at success-code paths; an error code equal to any of them, ignoring case,
     * suppresses the error.
     */
    private final Vector<String> retryMessages = new Vector<String>();
    private final Vector<String> messageTexts = new Vector<String>();

    /**
     * The *Paths lists hold exact paths, and the matching *Codes and *Messages lists hold LIKE
     * patterns, as sorted by addPath.
     */
    protected Vector<String> successPaths = new Vector<String>();
    protected Vector<String> errorCodePaths = new Vector<String>();
    protected Vector<String> errorMessagePaths = new Vector<String>();

    protected Vector<String> successCodes = new Vector<String>();
    protected Vector<String> errorCodes = new Vector<String>();
    protected Vector<String> errorMessages = new Vector<String>();

    /**
     * Parallel to retryRules: checkLine takes the rule at the same index as the matched path.
     */
    protected Vector<String> retryPaths = new Vector<String>();
    protected Vector<ErrorInfo> retryRules = new Vector<ErrorInfo>();

    public ErrorMatcher (final RecordStore context) throws DatabaseException
    {
        loadFromConfig (context.getRoot());
    }

    public ErrorMatcher (final MetadataTable meta) throws DatabaseException
    {
        loadFromConfig (meta);
    }

    /**
     * Reads the known keys, and for retrymatch uses only the first array element.
     */
    public ErrorMatcher (final Hashtable<String, String[]> map) throws DatabaseException
    {
        String[] err_msg = map.get ("errormessagepath");
        String[] err_code = map.get ("errorcodepath");
        String[] retry = map.get ("errorretrypath");
        String[] retry_val = map.get ("errorretryvalue");

        String op = null;
        if (map.get ("retrymatch") != null && map.get ("retrymatch").length > 0)
        {
            op = (map.get ("retrymatch"))[0];
        }
        this.loadFromArrays (err_msg, err_code, retry, retry_val, op, map.get ("errormaxreqretries"), map.get ("errorretrywaittime"), map.get ("successcodepath"));
    }

    public ErrorMatcher (final String[] err_msg, final String[] err_code, final String[] retry, final String[] retry_val, final String op, final String[] retries, final String[] wait_times, final String[] success_info) throws DatabaseException
    {
        this.loadFromArrays (err_msg, err_code, retry, retry_val, op, retries, wait_times, success_info);
    }

    /**
     * Example: codes ["E1","E2"] and texts ["Bad key","Timeout."] give code E1 and the message
     * "[E1] Bad key. [E2] Timeout. ", where a full stop is added only when missing. Without any
     * message text the result is null even if codes were seen.
     */
    public DatabaseException buildError()
    {
        if (matched != null)
        {
            return matched;
        }

        DatabaseException error = null;

        if (messageTexts.size() > 0)
        {
            String errCode = defaultErrorCode;
            StringBuilder message = new StringBuilder();

            if (messages.size() > 0)
            {
                errCode = messages.get (0);

                // Only pairs up to the shorter list are written; extra codes or texts are dropped.
                int n_msg = Math.min (messageTexts.size(), messages.size());
                for (int i = 0; i < n_msg; i += 1)
                {
                    String code = messages.get (i);
                    String msg = messageTexts.get (i);

                    message.append ("[").append (code).append ("] ").append (msg).append (msg.endsWith (".") ? " " : ". ");
                }
            } else {
                for (String msg : messageTexts)
                {
                    message.append (msg).append (msg.endsWith (".") ? " " : ". ");
                }
            }

            // A success value equal to the chosen code means the response is not an error, so null
            // is returned.
            for (String retry_code : retryMessages)
            {
                if (StringUtil.equalsIgnoreCase (errCode, retry_code))
                {
                    return error;
                }
            }
            error = new DatabaseException (errCode, message.toString());
        }
        return error;
    }

    /**
     * Clears only what was gathered from one response; paths, patterns and retry rules stay.
     */
    public void reset()
    {
        matched = null;
        matching = false;
        messages.clear();
        retryMessages.clear();
        messageTexts.clear();
    }

    /**
     * Only the first path that starts with retryPattern while the window is closed opens it, and
     * that path is kept so the window can close on the same path.
     */
    @Override
    public void appendTo (final StringBuilder builder)
    {
        final String s = builder.toString();

        if (!matching)
        {
            if (retryPattern == null || s.startsWith (retryPattern))
            {
                matching = true;
                retryStart = s;
            }
        }
    }

    /**
     * A null value skips checkLine, but the window can still close here when the path equals
     * retryStart.
     */
    @Override
    public void appendTo (final StringBuilder builder, final String value)
    {
        if (this.matching)
        {
            String s = builder.toString();

            if (value != null)
            {
                this.checkLine (s, value);
            }

            if (s.equals (this.retryStart))
            {
                this.matching = false;
            }
        }
    }

    /**
     * Retry paths are looked up with case-sensitive contains, and the later lists with findMatch,
     * which ignores case. A later match replaces matched, so the last match wins. One value may be
     * added to several lists when its path matches more than one category.
     */
    private void checkLine (String path, String s)
    {
        if (this.retryPaths != null && this.retryPaths.contains (path))
        {
            ErrorInfo rule = this.retryRules.get (this.retryPaths.indexOf (path));

            if (StringUtil.equalsIgnoreCase (rule.getOperator(), "CONTAINS"))
            {
                if (s.contains (rule.getLocation()))
                {
                    this.matched = rule;
                }

            } else if (s.equals (rule.getLocation())) {
                this.matched = rule;
            }
        }

        // Empty values are never gathered as codes or messages, though they may still match a
        // retry rule above.
        if (s.length() > 0)
        {
            if (!StringUtil.isEmpty (findMatch (path, errorCodePaths, errorCodes)))
            {
                messages.add (StringUtil.normalize (s));
            }
            if (!StringUtil.isEmpty (findMatch (path, successPaths, successCodes)))
            {
                retryMessages.add (StringUtil.normalize (s));
            }
            if (!StringUtil.isEmpty (findMatch (path, errorMessagePaths, errorMessages)))
            {
                messageTexts.add (StringUtil.normalize (s));
            }
        }
    }

    /**
     * getIndex gives the number of entries under a key, and getValueAt reads each one by position.
     */
    private void loadFromConfig (MetadataTable config) throws DatabaseException
    {
        if (config.getIndex ("errormessagepath") > 0)
        {
            for (int i = 0; i < config.getIndex ("errormessagepath"); i += 1)
            {
                addPath (config.getValueAt ("errormessagepath", i), errorMessagePaths, errorMessages);
            }
        }

        if (config.getIndex ("errorcodepath") > 0)
        {
            for (int i = 0; i < config.getIndex ("errorcodepath"); i += 1)
            {
                addPath (config.getValueAt ("errorcodepath", i), errorCodePaths, errorCodes);
            }
        }

        if (config.getIndex ("successcodepath") > 0)
        {
            for (int i = 0; i < config.getIndex ("successcodepath"); i += 1)
            {
                addPath (config.getValueAt ("successcodepath", i), successPaths, successCodes);
            }
        }

        // The window prefix is built only from error message and error code paths, not from
        // success paths. Patterns are cut at their first wildcard before comparing.
        if (errorMessagePaths.size() > 0 || errorMessages.size() > 0 || errorCodePaths.size() > 0 || errorCodes.size() > 0)
        {
            retryPattern = commonPrefix (null, this.errorMessagePaths, false);
            retryPattern = commonPrefix (retryPattern, this.errorMessages, true);
            retryPattern = commonPrefix (retryPattern, this.errorCodePaths, false);
            retryPattern = commonPrefix (retryPattern, this.errorCodes, true);
        }

        // Retry rules are built only when both keys have the same positive count; otherwise none
        // are added.
        if (config.getIndex ("errorretrypath") > 0 && config.getIndex ("errorretryvalue") > 0 && config.getIndex ("errorretrypath") == config.getIndex ("errorretryvalue"))
        {
            String op = "EQUALS";

            // Any retrymatch other than CONTAINS, ignoring case, leaves the EQUALS comparison.
            if (!StringUtil.isEmpty (config.getRaw ("retrymatch")) && StringUtil.equalsIgnoreCase (config.getRaw ("retrymatch"), "CONTAINS"))
            {
                op = "CONTAINS";
            }

            for (int i = 0; i < config.getIndex ("errorretrypath"); i += 1)
            {
                ErrorInfo retry = new ErrorInfo ("");
                retry.setFieldName (config.getValueAt ("errorretrypath", i));
                retry.setLocation (config.getValueAt ("errorretryvalue", i));

                if (config.getIndex ("errormaxreqretries") > i)
                {
                    // Each rule gets getRaw of the key parsed as an int, with -1 when parsing
                    // fails, stored through setLine; setColumn below takes the wait time the same
                    // way.
                    retry.setLine (StringUtil.toInt (config.getRaw ("errormaxreqretries"), -1));
                }
                if (config.getIndex ("errorretrywaittime") > i)
                {
                    retry.setColumn (StringUtil.toInt (config.getRaw ("errorretrywaittime"), -1));
                }

                retry.setOperator (op);
                this.retryPaths.add (config.getValueAt ("errorretrypath", i));
                this.retryRules.add (retry);
            }
        }
    }

    /**
     * Does the same as loadFromConfig, but retry counts and wait times are taken per index and may
     * be shorter than retry, leaving later rules unset.
     */
    private void loadFromArrays (String[] err_msg, String[] err_code, String[] retry, String[] retry_val, String op, String[] retries, String[] wait_times, String[] success_info) throws DatabaseException
    {
        if (err_msg != null)
        {
            for (String err_name : err_msg)
            {
                addPath (err_name, errorMessagePaths, errorMessages);
            }
        }

        if (err_code != null)
        {
            for (String err_name : err_code)
            {
                addPath (err_name, errorCodePaths, errorCodes);
            }
        }

        if (success_info != null)
        {
            for (String success : success_info)
            {
                addPath (success, successPaths, successCodes);
            }
        }

        if (errorMessagePaths.size() > 0 || errorMessages.size() > 0 || errorCodePaths.size() > 0 || errorCodes.size() > 0)
        {
            retryPattern = commonPrefix (null, this.errorMessagePaths, false);
            retryPattern = commonPrefix (retryPattern, this.errorMessages, true);
            retryPattern = commonPrefix (retryPattern, this.errorCodePaths, false);
            retryPattern = commonPrefix (retryPattern, this.errorCodes, true);
        }

        // Retry arrays of different lengths add no rules at all.
        if (retry != null && retry_val != null && retry.length == retry_val.length)
        {
            String rule = "EQUALS";

            if (!StringUtil.isEmpty (op) && StringUtil.equalsIgnoreCase (op, "CONTAINS"))
            {
                rule = "CONTAINS";
            }

            for (int i = 0; i < retry.length; i += 1)
            {
                ErrorInfo retry_rule = new ErrorInfo ("");
                retry_rule.setFieldName (retry[i]);
                retry_rule.setLocation (retry_val[i]);

                if (retries != null && i < retries.length)
                {
                    retry_rule.setLine (StringUtil.toInt (retries[i], -1));
                }
                if (wait_times != null && i < wait_times.length)
                {
                    retry_rule.setColumn (StringUtil.toInt (wait_times[i], -1));
                }

                retry_rule.setOperator (rule);
                this.retryPaths.add (retry[i]);
                this.retryRules.add (retry_rule);
            }
        }
    }

    private void addPath (String path, Vector<String> a, Vector<String> b)
    {
        path = wildcardToLike (path);
        if (StringUtil.hasWildcard (path))
        {
            b.add (path);
        } else {
            a.add (path);
        }
    }

    /**
     * '_', '%' and the backslash escape are the LIKE special characters; for "a/b_c" the result is
     * 3, and with none it is the full length.
     */
    private static int firstWildcardIndex(final String pattern)
    {
        for (int i = 0; i < pattern.length(); i += 1)
        {
            final char ch = pattern.charAt (i);
            if (ch == '_' || ch == '%' || ch == '\\')
            {
                return i;
            }
        }

        return pattern.length();
    }

    /**
     * Example: "err/msg" then "err/code" first narrows to "err/" at the first differing character,
     * and the trailing slash is then removed to give "err". With an empty v the incoming prefix
     * comes back, less any trailing slash.
     */
    private static String commonPrefix(String retryPrefix, Vector<String> v, boolean stopAtWildcard)
    {
        for (String str : v)
        {
            int len = stopAtWildcard ? firstWildcardIndex (str) : str.length();

            if (retryPrefix == null)
            {
                retryPrefix = len == str.length() ? str : str.substring(0, len);
                continue;
            }

            final int mlen = Math.min (retryPrefix.length(), len);
            for (int i = 0; i < mlen; i += 1)
            {
                if (retryPrefix.charAt (i) != str.charAt (i))
                {
                    retryPrefix = retryPrefix.substring (0, i);
                    break;
                }
            }

            // A str shorter than the current prefix cuts the prefix to str's length, even when all
            // compared characters match.
            if (retryPrefix.length() > mlen)
            {
                retryPrefix = retryPrefix.substring (0, mlen);
            }
        }

        if (StringUtil.endsWith (retryPrefix, "/", true))
        {
            retryPrefix = retryPrefix.substring (0, retryPrefix.length() - 1);
        }
        return retryPrefix;
    }

    /**
     * replaceAll takes a regex, so the escaped \* matches a literal asterisk.
     */
    private static String wildcardToLike(final String rule)
    {
        return rule.replaceAll ("\\*", "%");
    }

    /**
     * Exact paths are tried first, ignoring case, then LIKE patterns in order. Callers only test
     * the result for emptiness.
     */
    private static String findMatch (String path, Vector<String> v, Vector<String> patterns)
    {
        for (String str : v)
        {
            if (StringUtil.equalsIgnoreCase (str, path))
            {
                return str;
            }
        }

        for (String pattern : patterns)
        {
            if (StringUtil.like (pattern, path))
            {
                return pattern;
            }
        }
        return null;
    }

    /**
     * Replaces both the exact and the pattern lists. retryPattern is not recomputed, so the window
     * prefix stays as it was at construction.
     */
    public void setSuccessPaths (final Vector<String> v)
    {
        successPaths.clear();
        successCodes.clear();

        for (String p : v)
        {
            addPath (p, successPaths, successCodes);
        }
    }

    public void addSuccessPath (String p)
    {
        addPath (p, successPaths, successCodes);
    }

    public void setErrorCodePaths (final Vector<String> v)
    {
        errorCodePaths.clear();
        errorCodes.clear();

        for (String p : v)
        {
            addPath (p, errorCodePaths, errorCodes);
        }
    }

    public void addErrorCodePath (String p)
    {
        addPath (p, errorCodePaths, errorCodes);
    }

    public void setErrorMessagePaths (final Vector<String> v)
    {
        errorMessagePaths.clear();
        errorMessages.clear();

        for (String p : v)
        {
            addPath (p, errorMessagePaths, errorMessages);
        }
    }

    public void addErrorMessagePath (String p)
    {
        addPath (p, errorMessagePaths, errorMessages);
    }

    /**
     * Replaces the list itself while retryRules stays, so index i of the new list must still
     * belong to rule i.
     */
    public void setRetryPaths (Vector<String> v)
    {
        retryPaths = v;
    }

    /**
     * checkLine pairs a path with the rule at the same index, so a path added here needs a
     * matching entry in retryRules.
     */
    public void addRetryPath (String p)
    {
        retryPaths.add (p);
    }
}
