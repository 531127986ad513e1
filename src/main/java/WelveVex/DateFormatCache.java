/*
 * Holds date formats for parsing. Callers push formats onto a linked chain under a lock and look
 * them up by exact pattern text. Callers can also fetch a fixed list of fallback pattern strings
 * or the four locale default date styles. The chain is only ever prepended, so it reads
 * newest-first and lookups scan it without locking.
 */
package WelveVex;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

class DateFormatCache {
    private AtomicReference<FormatNode> formatChain = new AtomicReference<FormatNode>();
    private String[] patterns;

    public DateFormatCache() {}

    public FormatNode getFormatChain() { return formatChain.get(); }

    /**
     * Scans from the newest node, and only SimpleDateFormat entries can match, by exact
     * case-sensitive pattern. A pattern added twice resolves to the later instance, and null means
     * no match.
     */
    public DateFormat findFormat(String format) {
        FormatNode chain = formatChain.get();
        while (chain != null) {
            DateFormat fmt = chain.format;
            if (fmt instanceof SimpleDateFormat &&
                    format.equals(((SimpleDateFormat) fmt).toPattern())) {
                return fmt;
            }
            chain = chain.next;
        }
        return null;
    }

    /**
     * A new list is built on every call, in MEDIUM, SHORT, LONG, FULL order.
     */
    public ArrayList<DateFormat> getDefaultFormats(Locale locale) {
        ArrayList<DateFormat> list = new ArrayList<DateFormat>(4);
        list.add(DateFormat.getDateInstance(DateFormat.MEDIUM, locale));
        list.add(DateFormat.getDateInstance(DateFormat.SHORT, locale));
        list.add(DateFormat.getDateInstance(DateFormat.LONG, locale));
        list.add(DateFormat.getDateInstance(DateFormat.FULL, locale));
        return list;
    }

    public class FormatNode {
        public final DateFormat format;
        public final FormatNode next;

        public FormatNode(DateFormat format, FormatNode next) {
            this.format = format;
            this.next = next;
        }
    }

    public String[] getPatterns() {
        // The array is built once; the second check inside the lock stops two threads from both
        // building it.
        if (patterns != null) return patterns;
        synchronized (this) {
            if (patterns != null) return patterns;

            patterns = new String[] {
                    "yyyy-MM-dd",
                    "yyyyMMdd",
                    "MM/dd/yy",
                    "MM/dd/yyyy",
                    "MMM dd, yyyy",
                    "MMM dd yyyy",
                    "yyyy-MM-dd z",
                    "yyyy/MM/dd",
                    "yyyy/MM/dd z",
                    "MM-dd-yy",
                    "MM-dd-yyyy",
                    "d-MMM-yy",
                    "EEE, dd MMM yyyy",
                    "EEE, dd MMM yy",
                    "EEE, d MMM yyyy",
                    "EEE, d MMM yy",
                    "EEE dd MMM yyyy",
                    "EEE, dd MMM yy",
                    "EEE, dd MMM yyyy",
                    "dd MMM yy",
                    "dd MMM yyyy",
                    "EEE MMM d",    // Mon Jan 9
                    "dd.MM.yyyy"
            };

            return patterns;
        }
    }

    /**
     * Each call wraps the format in a new head node that points at the previous head, so existing
     * nodes are never changed.
     */
    public void addFormat(DateFormat f) {
        synchronized (this) {
            if (formatChain.get() == null)
                formatChain.lazySet(new FormatNode(f, null));
            else formatChain.lazySet(new FormatNode(f, formatChain.get()));
        }

    }
}
