/*
 * Builds a row value from a name and context, with null second argument.
 */
package WelveVex;

class NamedRowValue extends RowValue2 implements CompositeSource2 {
    public NamedRowValue(String str, EvalContext evalContext) {
        super(str, null, evalContext);
    }
}
