package WelveVex;

/**
 * The parser behind TradacomsReaderFacade: an EdiParser fixed to mode 3 (TRADACOMS).
 */
public class TradacomsReader extends EdiParser {
	public TradacomsReader(Object listener, Object owner) {
		super(listener, owner);
		setMode(3);
	}
}
