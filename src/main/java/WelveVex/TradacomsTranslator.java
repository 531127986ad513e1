package WelveVex;

/**
 * Translator whose component type is set to 2 on construction and again after every reset.
 */
public class TradacomsTranslator extends EdiTranslator {

    public TradacomsTranslator(Object model, Object sourceExpression) {
        super(model, sourceExpression);
        // The component type is set after the parent constructor, so it overrides whatever the parent chose.
        setComponentType(2);
    }

    @Override
    public void reset() {
        super.reset();
        // The reset changes the component type, so it is restored to 2 afterwards.
        setComponentType(2);
    }
}
