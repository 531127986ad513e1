/*
 * Declares the callbacks for connection, message, setup, file, log, acknowledgement, status,
 * timeout and block-data events; only the signatures are shown here, so they alone define the
 * contract. Because Java passes arrays by reference, a value an implementer writes into the
 * boolean[] arguments of onAck and onBlockAck is visible to whichever caller passed that array.
 */
package WelveVex;

public interface MllpEventListener

{

    void onConnect (int code, String text);



    void onMessage (String name, int code, String value);



    void onSetup (String text, String at, String action, String key, String value, String condition);



    void onDisconnect (int code, String text);



    void onVersion (int version);



    void onError (int code, String text);



    void onFileEvent (String text, String action);



    void onLog (int code, String text, String category);

    

    void onAck (String text, boolean[] ack);



    void onStatusChange (String text, String key);



    void onMessageFinish (String text, String item, String key, String value, String message, boolean checked);



    void onBlockAck (byte[] ack, String text, String message, String messageType, boolean[] ok);



    void onText (String text);



    void onLogLevel (int level);



    void onTimeout (String text, int code, String key);



    void onBlockData (int index, long size, int length, byte[] data);



}
