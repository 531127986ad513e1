/*
 * Abstract processor base whose subclasses handle named events with details.
 */
package WelveVex;

abstract class BaseProcessor extends CryptoConstants {
	public BaseProcessor(Object source) {
		super(source);
	}

	public abstract void handle(String cryptKey, String evtName, String[] evtInfo);
}
