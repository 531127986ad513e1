package WelveVex;

/**
 * The writer behind TradacomsWriterFacade: an EdiWriter fixed to mode 3 (TRADACOMS).
 */
public class TradacomsWriter extends EdiWriter {
	public TradacomsWriter(Object listener, Object owner) {
		super(listener, owner);
		setMode(3);
	}
}
