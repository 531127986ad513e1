package WelveVex;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Base64;

/**
 * The WebSocket transport of the MQTT client, for broker addresses of the form ws://host[:port]/path
 * or wss://host[:port]/path. It opens the TCP (and for wss TLS) connection, upgrades it with the
 * HTTP handshake (subprotocol "mqtt"), and carries the MQTT bytes in binary frames; the bytes of
 * the frames that arrive and the events of the link go to the client.
 */
class MqttClientAdapter extends ServerConnection {

    private static final String WEBSOCKET_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final MqttClientCore owner;
    private final SecureRandom random = new SecureRandom();

    private String path = "/";
    private String expectedAccept = "";
    private boolean upgraded = false;
    private ByteBuilder3 received = new ByteBuilder3();
    private X509Certificate acceptedServerCert = null;
    private int payloadSent = 0;

    MqttClientAdapter(MqttClientCore owner) {
        super(null, owner);
        this.owner = owner;
    }

    /**
     * Takes a ws:// or wss:// address apart: wss turns TLS on, a port in the address is used, and
     * the path is the one the upgrade request asks for.
     */
    @Override
    public void setRemoteHost(String value) {
        String address = value == null ? "" : value;
        String lower = address.toLowerCase();
        if (lower.startsWith("ws://") || lower.startsWith("wss://")) {
            boolean secure = lower.startsWith("wss://");
            setSslEnabled(secure);
            address = address.substring(secure ? 6 : 5);
            int slash = address.indexOf('/');
            path = slash >= 0 ? address.substring(slash) : "/";
            String authority = slash >= 0 ? address.substring(0, slash) : address;
            int colon = authority.lastIndexOf(':');
            if (colon > 0 && authority.indexOf(']', colon) < 0) {
                setRemotePort(Integer.parseInt(authority.substring(colon + 1)));
                authority = authority.substring(0, colon);
            } else if (getRemotePort() == 0 || getRemotePort() == 1883 || getRemotePort() == 8883) {
                setRemotePort(secure ? 443 : 80);
            }
            address = authority;
        }
        super.setRemoteHost(address);
    }

    /**
     * The certificate the broker must present; null accepts any the TLS layer trusts.
     */
    public void setSslServerCert(X509Certificate value) {
        acceptedServerCert = value;
    }

    @Override
    public boolean isConnected() {
        return upgraded && super.isConnected();
    }

    /**
     * Opens the link and upgrades it to a WebSocket, or closes it.
     */
    @Override
    public void setNetworkConnected(boolean value) {
        if (!value) {
            sendDisconnect();
            return;
        }
        upgraded = false;
        received = new ByteBuilder3();
        super.setNetworkConnected(true);

        if (acceptedServerCert != null && !acceptedServerCert.equals(getSslServerCert())) {
            closeSocket();
            throw new ApiException(273, "The server certificate does not match the one accepted.");
        }

        byte[] nonce = new byte[16];
        random.nextBytes(nonce);
        String key = Base64.getEncoder().encodeToString(nonce);
        expectedAccept = acceptValue(key);
        String target = getBrokerUri().length() > 0 ? getBrokerUri() : path;
        String request = "GET " + target + " HTTP/1.1\r\n"
                + "Host: " + getRemoteHost() + ":" + getRemotePort() + "\r\n"
                + "Upgrade: websocket\r\n"
                + "Connection: Upgrade\r\n"
                + "Sec-WebSocket-Key: " + key + "\r\n"
                + "Sec-WebSocket-Protocol: mqtt\r\n"
                + "Sec-WebSocket-Version: 13\r\n\r\n";
        super.sendBytes(StringUtil.stringToUtf8Bytes(request));

        long deadline = getTimeout() > 0 ? System.currentTimeMillis() + getTimeout() * 1000L : Long.MAX_VALUE;
        while (!upgraded) {
            if (!super.isConnected()) {
                throw new ApiException(1120, "Connection dropped by remote host.");
            }
            if (System.currentTimeMillis() > deadline) {
                closeSocket();
                throw new ApiException(201, "Timeout while waiting for the WebSocket handshake.");
            }
            doEvents();
        }
        owner.onWriteComplete();
    }

    private static String acceptValue(String key) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            return Base64.getEncoder().encodeToString(sha1.digest(StringUtil.stringToUtf8Bytes(key + WEBSOCKET_GUID)));
        } catch (NoSuchAlgorithmException ex) {
            throw new ApiException(ex, 1101, "SHA-1 is not available.");
        }
    }

    /**
     * Sends the bytes in one masked binary frame.
     */
    @Override
    public void sendBytes(byte[] data) {
        payloadSent = 0;
        super.sendBytes(frame(2, data));
        payloadSent = data.length;
    }

    @Override
    public int getPartialSendCount() {
        return payloadSent;
    }

    /**
     * Sends a close frame with status 1000 and closes the link.
     */
    @Override
    public void sendDisconnect() {
        if (super.isConnected() && upgraded) {
            try {
                super.sendBytes(frame(8, new byte[] {3, (byte) 0xE8}));
            } catch (ApiException ex) {
                // the link is closed below anyway
            }
        }
        upgraded = false;
        shutdown(false, false);
    }

    private byte[] frame(int opcode, byte[] payload) {
        int length = payload.length;
        int header = length < 126 ? 2 : length < 65536 ? 4 : 10;
        byte[] out = new byte[header + 4 + length];
        out[0] = (byte) (0x80 | opcode);
        if (length < 126) {
            out[1] = (byte) (0x80 | length);
        } else if (length < 65536) {
            out[1] = (byte) (0x80 | 126);
            out[2] = (byte) (length >> 8);
            out[3] = (byte) length;
        } else {
            out[1] = (byte) (0x80 | 127);
            for (int i = 0; i < 8; i++) {
                out[2 + i] = (byte) (i < 4 ? 0 : length >> (8 * (7 - i)));
            }
        }
        byte[] mask = new byte[4];
        random.nextBytes(mask);
        System.arraycopy(mask, 0, out, header, 4);
        for (int i = 0; i < length; i++) {
            out[header + 4 + i] = (byte) (payload[i] ^ mask[i & 3]);
        }
        return out;
    }

    /**
     * Reads the answer to the upgrade request, then the frames: data goes to the client, pings
     * are answered and a close frame closes the link.
     */
    @Override
    public void onDataIn(byte[] buffer, boolean urgent) {
        received.appendBytes(buffer);
        if (!upgraded) {
            byte[] data = received.toByteArray();
            int end = ByteBuilder.indexOf(data, new byte[] {13, 10, 13, 10});
            if (end < 0) {
                return;
            }
            String response = StringUtil.bytesToString(received.copyRange(0, end));
            received.removeRange(0, end + 4);
            if (!response.startsWith("HTTP/1.1 101") || response.indexOf(expectedAccept) < 0) {
                String status = response.indexOf("\r\n") > 0 ? response.substring(0, response.indexOf("\r\n")) : response;
                closeSocket();
                owner.onError(1121, "The WebSocket upgrade was refused: " + status);
                return;
            }
            upgraded = true;
        }
        readFrames();
    }

    private void readFrames() {
        while (received.size() >= 2) {
            byte[] data = received.toByteArray();
            int opcode = data[0] & 0x0F;
            boolean masked = (data[1] & 0x80) != 0;
            long length = data[1] & 0x7F;
            int pos = 2;
            if (length == 126) {
                if (data.length < 4) {
                    return;
                }
                length = ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
                pos = 4;
            } else if (length == 127) {
                if (data.length < 10) {
                    return;
                }
                length = 0;
                for (int i = 2; i < 10; i++) {
                    length = (length << 8) | (data[i] & 0xFF);
                }
                pos = 10;
            }
            int maskAt = pos;
            if (masked) {
                pos += 4;
            }
            if (data.length < pos + length) {
                return;
            }
            byte[] payload = new byte[(int) length];
            for (int i = 0; i < length; i++) {
                payload[i] = masked ? (byte) (data[pos + i] ^ data[maskAt + (i & 3)]) : data[pos + i];
            }
            received.removeRange(0, pos + (int) length);

            if (opcode == 0 || opcode == 1 || opcode == 2) {
                if (payload.length > 0) {
                    owner.receiveBytes(payload, false);
                }
            } else if (opcode == 9) {
                super.sendBytes(frame(10, payload));
            } else if (opcode == 8) {
                try {
                    super.sendBytes(frame(8, payload));
                } catch (ApiException ex) {
                    // the broker may have closed already
                }
                upgraded = false;
                shutdown(false, true);
                return;
            }
        }
    }

    @Override
    public void onOperationResult(int result, String description) {
        owner.onOperationResult(result, description);
    }

    @Override
    public void onConnectionLost(int errorCode, String errorMessage) {
        upgraded = false;
        owner.onConnectionLost(errorCode, errorMessage);
    }

    @Override
    public void onFault(int faultCode, String faultText) {
        owner.onError(faultCode, faultText);
    }

    /**
     * The client hears that it may send only once the link is upgraded.
     */
    @Override
    public void onWriteComplete() {
        if (upgraded) {
            owner.onWriteComplete();
        }
    }

    @Override
    public void onLog(int level, String message, String category) {
        owner.onLog(level, message, category);
    }
}
