/*
 * Abstract base for predicate expressions; subclasses supply visiting, validity checking and
 * preparation, while copyFrom does nothing.
 */
package WelveVex;

/**
 * Base class for all predicates
 */
public abstract class Predicate extends AbstractExpression implements Visitor3 {

	@Override
	public abstract void visit(Visitor visitor) throws Exception;

	public abstract boolean isValid();

	public abstract void prepare() throws Exception;

	@Override
	protected void copyFrom(AbstractTaggedValue e) {
	};

}
