package WelveVex;

/**
 * Receives what an EDI translator reports while it reads or writes a document: messages and
 * errors, the document's status, and an event for each structure it passes, with the raw text.
 */
public interface EdiEventReceiver {
  void onMessage(int code, String message);

  void notifyStatus(String name, String version);

  void emitError(int code, String message, int occurrence, String segmentName, String elementId,
                 String errorCode, String reason, int position);

  void notifyEvent(String tag, String value, String rawText);

  void notifyEventAlt(String tag, String value, String rawText);

  void notifyFull(String tag, String value, String code, String rawText);

  void notifyText(String name);

  void notifyEnd();

  void notifyIndexed(String tag, String value, int count, String rawText);

  void notifyIndexedAlt(String tag, String value, int count, String rawText);

  void notifyTriple(String tag, String value, String rawText);

  void notifyQuad(String tag, String name, String code, String rawText);
}
