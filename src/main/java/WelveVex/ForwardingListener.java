/*
 * Adapts the JweProcessor report callbacks to an EdiErrorListener. When the receiver given to the
 * constructor is one, errors go to onError, info to onSegmentValue and events to onElementEnd;
 * otherwise every report is dropped.
 */
package WelveVex;

class ForwardingListener extends JweProcessor {
	private EdiErrorListener listener;
	
	public ForwardingListener(Object recv, Object data) {
		super(recv, data);
		if (recv instanceof EdiErrorListener) {
			listener = (EdiErrorListener) recv;
		}
	}
	
	@Override
	public void reportError(int errorCode, String error) {
		if (listener != null) {
			listener.onError(errorCode, error);
		}
	}
	
	@Override
	public void reportInfo(String infoCode, String error) {
		if (listener != null) {
			listener.onSegmentValue(infoCode, error);
		}
	}
	
	@Override
	public void reportEvent(String type, String infoCode, int data6) {
		if (listener != null) {
			listener.onElementEnd(type, infoCode, data6);
		}
	}
}
