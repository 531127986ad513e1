package WelveVex;

/**
 * The events of the MQTT engine (MqttClientCore) as the messaging client receives them: those of
 * EventSink2, with the two TLS events under the client's names. The engine reports the server
 * certificate through writeEntry and the TLS status through writeHeader; here they reach
 * onCertificate and onStatus(String).
 */
public interface ClientEvents extends EventSink2 {

    /**
     * The certificate the server presented: its encoding, subject, issuer and the status of the
     * check. Setting accept[0] to false refuses the connection.
     */
    void onCertificate(byte[] encoded, String subject, String issuer, String status, boolean[] accept);

    /** A line about the TLS negotiation, such as the protocol and cipher suite agreed. */
    void onStatus(String description);

    @Override
    default void writeEntry(byte[] data, String name, String kind, String label, boolean[] stateArray) {
        onCertificate(data, name, kind, label, stateArray);
    }

    @Override
    default void writeHeader(String name) {
        onStatus(name);
    }
}
