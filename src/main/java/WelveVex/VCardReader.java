package WelveVex;

/**
 * Splits vCard text into content lines. Folded lines (a line break followed by a space or tab) are
 * joined first. For each line "[group.]NAME[;PARAM=VALUE...]:VALUE" the listener gets the name and
 * the raw value as a first pair, then each parameter as a second pair with its name lower-cased; a
 * parameter without "=", as in vCard 2.1 "TEL;WORK:...", is a TYPE value. Lines without a colon
 * are skipped.
 */
class VCardReader {
    private final StringPairListener listener;

    public VCardReader(StringPairListener listener) {
        this.listener = listener;
    }

    public void parse(String text) {
        if (text == null) {
            return;
        }
        String unfolded = text.replace("\r\n", "\n").replace('\r', '\n').replace("\n ", "").replace("\n\t", "");
        String[] lines = unfolded.split("\n");
        for (int i = 0; i < lines.length; i++) {
            parseLine(lines[i]);
        }
    }

    private void parseLine(String line) {
        if (line.trim().length() == 0) {
            return;
        }
        // The value starts at the first colon outside a quoted parameter value.
        int colon = -1;
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ':' && !quoted) {
                colon = i;
                break;
            }
        }
        if (colon < 0) {
            return;
        }
        String value = line.substring(colon + 1);
        java.util.Vector params = splitParams(line.substring(0, colon));
        String name = ((String) params.remove(0)).trim();
        int dot = name.lastIndexOf('.');
        if (dot > -1) {
            name = name.substring(dot + 1);
        }
        listener.onFirstPair(name, value);

        for (int i = 0; i < params.size(); i++) {
            String param = (String) params.get(i);
            int eq = param.indexOf('=');
            String key = eq > -1 ? param.substring(0, eq).trim() : "type";
            String pvalue = eq > -1 ? param.substring(eq + 1) : param;
            if (pvalue.length() > 1 && pvalue.startsWith("\"") && pvalue.endsWith("\"")) {
                pvalue = pvalue.substring(1, pvalue.length() - 1);
            }
            listener.onSecondPair(key.toLowerCase(), pvalue);
        }
    }

    // Splits at semicolons outside quotes; the first part is the name.
    private static java.util.Vector splitParams(String head) {
        java.util.Vector parts = new java.util.Vector();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < head.length(); i++) {
            char c = head.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            }
            if (c == ';' && !quoted) {
                parts.add(current.toString());
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        parts.add(current.toString());
        return parts;
    }
}
