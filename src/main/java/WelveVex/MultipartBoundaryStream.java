/*
 * Emits a multipart body byte by byte from a state machine: a boundary line of "--" plus the
 * message's boundary id and CRLF, then the current part's bytes and CRLF, first for the body part
 * and then for each entry of the part list in order, and finally the boundary followed by "--" and
 * CRLF, after which read returns -1.
 */
package WelveVex;

import java.io.IOException;
import java.io.InputStream;

class MultipartBoundaryStream
extends InputStream {
    private MimePart currentPart = null;
    private int partIndex = -1;
    /**
     * States: 0 boundary text, 1 and 2 the line end or the closing "--", 3 part data, 4 and 5 the
     * CRLF after a part, 6 and 7 the final CRLF, 8 end of stream.
     */
    private int state = 0;
    private SoapSecurityClient message = null;
    private String boundary = null;
    private int charIndex = 0;

    public MultipartBoundaryStream(SoapSecurityClient message) {
        this.message = message;
        this.currentPart = this.message.getBodyPart();
        this.partIndex = -1;
        this.charIndex = 0;
        this.boundary = "--" + this.message.getBoundaryId();
    }

    @Override
    public int read() throws IOException {
        int code = -1;
        switch (this.state) {
            case 0: {
                // Once the boundary is fully written, recursing into state 1 lets this call still
                // return a byte instead of -1.
                if (this.charIndex < 0 || this.charIndex >= this.boundary.length()) {
                    this.charIndex = 0;
                    ++this.state;
                    code = this.read();
                    break;
                }
                code = this.boundary.charAt(this.charIndex);
                ++this.charIndex;
                break;
            }
            case 1: {
                code = this.currentPart != null ? 13 : 45;
                ++this.state;
                break;
            }
            case 2: {
                if (this.currentPart != null) {
                    code = 10;
                    ++this.state;
                    break;
                }
                code = 45;
                this.state = 6;
                break;
            }
            case 3: {
                // When the part is exhausted, recursing into state 4 returns its CR at once, so
                // the part's -1 never reaches the caller.
                code = this.currentPart.read();
                if (code >= 0) break;
                this.state = 4;
                code = this.read();
                break;
            }
            case 4: {
                code = 13;
                ++this.state;
                break;
            }
            case 5: {
                code = 10;
                this.state = 0;
                ++this.partIndex;
                // With a part list of two entries, partIndex goes 0, 1, 2; at 2 currentPart
                // becomes null and the next boundary is closed with "--".
                if (this.partIndex < 0 || this.partIndex >= this.message.getPartList().size()) {
                    this.currentPart = null;
                    break;
                }
                this.currentPart = (MimePart)this.message.getPartList().get(this.partIndex);
                break;
            }
            case 6: {
                code = 13;
                ++this.state;
                break;
            }
            case 7: {
                code = 10;
                this.state = 8;
                break;
            }
        }
        return code;
    }
}
