/*
 * Abstract base holding its owning Connection2 and an index set after construction; subclasses
 * supply a name, a value type and a default type.
 */
package WelveVex;

abstract class FunctionBase4
{
    protected Connection2 owner;
    protected int index;

    protected FunctionBase4( Connection2 owner )
    {
    	this.owner = owner;
    }

    protected void setIndex( int idx )
    {
    	this.index = idx;
    }

    public abstract String getName();
    public abstract ValueExpression getValueType();

    public abstract ValueExpression getDefaultType();
}
