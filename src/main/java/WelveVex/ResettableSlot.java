package WelveVex;

/**
 * Binding whose mode is set to 2 on construction and again after every reset.
 */
public class ResettableSlot extends EdiTranslator {

    public ResettableSlot(Object model, Object sourceExpression) {
        super(model, sourceExpression);
        // The mode is set after the parent constructor, so it overrides whatever the parent chose.
        setMode(2);
    }

    @Override
    public void buildSchemaTree() {
        super.buildSchemaTree();
        // The rebuild may change the mode, so it is restored to 2 afterwards.
        setMode(2);
    }
}
