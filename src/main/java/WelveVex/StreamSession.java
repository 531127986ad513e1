/*
 * Sends length-prefixed packets through a ServerConnection to the target named by the session
 * endpoint, and writes a header whenever that target's key or port changes. Incoming bytes arrive
 * through StreamListener2 callbacks and are buffered per host and port until a full packet can be
 * passed to the endpoint's deliver. Failures are forwarded to an optional
 * CertificateStoreListener. The writer and the pending buffers are shared by both directions, and
 * setActive discards the pending buffers.
 */
package WelveVex;

import java.util.Hashtable;

class StreamSession implements StreamListener2 {

    private StreamEndpoint session = null;
    private CertificateStoreListener listener = null;

    private ServerConnection writer = null;
    private Hashtable pending = new Hashtable();

    /**
     * Any listener that is not a CertificateStoreListener is dropped, so failures are then not
     * reported anywhere.
     */
    public StreamSession(Object listener, Object settings, StreamEndpoint info) {
        this.session = info;

        if(listener instanceof CertificateStoreListener) {
            this.listener = (CertificateStoreListener)listener;
        }

        writer = new ServerConnection(this, settings);
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Activating twice throws error 104. Every call discards partly received packets, and
     * deactivating writes a header with the false flag.
     */
    public void setActive(boolean active) {
        if(isActive() && active) {
            throw new SqlException(104, "Control is already Active.");
        }

        this.active = active;
        pending = new Hashtable();

        if(!active) {
            writeHeader(false);
        }
    }

    public void send(byte[] data, int size) throws SqlException {
        // Empty sends write nothing, not even a header.
        if(data == null || size == 0) {
            return;
        }

        // prefix the payload with its 4-byte length
        data = StringUtil.concatBytes(StringUtil.intToBytes4(size), data);
        // For example, a 10-byte payload becomes 14 bytes on the wire.
        size += 4;

        String key = session.getKey();
        int port = session.getPort();

        writer.setState(0);

        // Switching targets writes a header with the false flag for the old key and port, then one
        // with the true flag after the new ones are set.
        if(writer.isInitialized()) {
            if(!writer.getKey().equals(key) || writer.getPort() != port) {
                writeHeader(false);

                writer.setKey(key);
                writer.setPort(port);
                
                writeHeader(true);
            }
        } else {
            writer.setHost(session.getHost());
            writer.setTimeout(session.getTimeout());
            writer.setKey(key);
            writer.setPort(port);

            writeHeader(true);
        }

        writer.write(data, 0, size);
    }

    public void flush() {
        writer.reset();
    }

    public void reportError(Exception error) {
        writer.reportError(error);
    }
    
    public void finish() {
        writer.finish();
    }

    @Override
    public void onMessage(int code, String message) {

    }

    @Override
    public void onNamedEvent(String name, int code, String message) {

    }

    @Override
    public void onBytes(byte[] data, boolean flag) {
        // Incoming bytes are grouped under the writer's current key and port, so they are
        // attributed to the target of the latest send.
        accumulate(data, writer.getKey(), writer.getPort());
    }

    @Override
    public void onWarning(int code, String message) {

    }

    @Override
    public void onFailure(int code, String message) {
        notifyListener(code, message);
    }

    @Override
    public void onDone() {

    }

    @Override
    public void onText(String message) {

    }

    @Override
    public void onPayload(byte[] payload, String label, String format, String tag, boolean[] flags) {

    }

    public void notifyListener(int code, String description) {
        if(listener != null) {
            listener.onEvent(code, description, "");
        }
    }

    private boolean active = false;

    private void writeHeader(boolean csrf) {
        // Each header is the same fixed byte, then the flag, then the endpoint's flags byte.
        writer.writeByte(60);
        writer.writeBoolean(csrf);
        writer.writeByte(session.getFlags());
    }

    // Buffers incoming bytes per host:port and delivers one length-prefixed packet once complete.
    private void accumulate(byte[] data, String host, int port) {
        String address = host + ":" + port;

        ByteBuilder3 builder = null;

        // The first data for an address creates its buffer. Later chunks append to it until a
        // packet completes.
        if(!pending.containsKey(address)) {
            builder = new ByteBuilder3();
            PlatformUtils.mapPut(pending, address, builder);
        } else {
            builder = (ByteBuilder3) PlatformUtils.mapGet(pending, address);
        }

        builder.appendBytes(data);

        data = builder.toByteArray();
        // The first four buffered bytes are read as the big-endian payload length.
        int size = StringUtil.readIntBigEndian(data, 0, 4);

        // Compares against the payload length plus the 4-byte prefix, so for size 10 delivery
        // starts at 14 buffered bytes. Only one packet is taken per call; further complete
        // packets wait for the next data.
        if(builder.size() >= size + 4) {
            session.deliver(java.util.Arrays.copyOfRange(data, 4, size + 4), host, port);
            builder.removeRange(0, size + 4);
        }
    }

}
