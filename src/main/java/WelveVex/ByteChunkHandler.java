/*
 * Client that sets itself as the request's session listener in prepareRequest, clears it in
 * finishRequest, and passes each long block's bytes whole to onData.
 */
package WelveVex;

public class ByteChunkHandler extends HttpClientBase implements SessionListener {
    @Override
    protected void prepareRequest(RequestContext context) {
        context.setSessionListener(this);
    }

    @Override
    protected void finishRequest(RequestContext context) {
        context.setSessionListener((SessionListener)null);
    }

    @Override
    public void onLongBlock(int id, long seq, int dir, byte[] data) {
        super.onData(id, data, 0, data.length);
    }
}
