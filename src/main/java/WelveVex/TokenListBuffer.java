package WelveVex;

import java.util.ArrayList;
import java.util.List;

/**
 * Next-page tokens that a request writes to the state store (under "tokenlist") while its rows
 * are read; the paged query drains them to start the following pages.
 */
class TokenListBuffer {
    private List<String> tokens = new ArrayList<String>();

    public synchronized void add(String token) {
        tokens.add(token);
    }

    /**
     * The tokens added since the last drain, in the order they came; the buffer is left empty.
     */
    public synchronized String[] drain() {
        String[] ret = tokens.toArray(new String[tokens.size()]);
        tokens.clear();
        return ret;
    }
}
