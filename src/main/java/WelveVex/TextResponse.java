/*
 * A JsonDocument whose writeString writes the given text unchanged through writeRaw and flushes it
 * at once.
 */
package WelveVex;

public class TextResponse extends JsonDocument {
    public TextResponse() {
        this(null);
    }
    public TextResponse(ProfileMarker el) {
        super(el);
    }

    public void writeString(String json) {
        writeRaw(json);
        flush();
    }
}
