/*
 * Mutable record of a result's message, SQL state, error code, byte payload, header and trailer,
 * start and end times, read and written byte counts, column and row vectors, a finished flag and
 * integer flags. Every field is public and starts empty, zero or false.
 */
package WelveVex;

import java.util.Vector;

class ResultInfo extends ResultBase {
    public String message = "";
    public String sqlState = "";
    public int errorCode = 0;
    public byte[] payload = EMPTY_BYTES;
    public long startTime = 0L;
    public long endTime = 0L;
    public long bytesRead = 0L;
    public long bytesWritten = 0L;
    public Vector columns = new Vector();
    public Vector rows = new Vector();
    public boolean finished = false;
    public int flags = 0;
    public byte[] header = EMPTY_BYTES;
    public byte[] trailer = EMPTY_BYTES;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
