/*
 * A Query that holds an ordered list of child queries and has no expressions of its own. accept
 * passes the visitor to each child in insertion order, stopping at the first exception. The
 * expression setter ignores its argument and the getter returns null.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;

public abstract class CompositeElement extends Query
{
    protected CompositeElement() { super( null ); }
    
    public  void    addChild( Query child ) { children.add( child ); }
    /**
     * Returns the live list, so changes made through it affect later visits.
     */
    public  List<Query>   getChildQueries() { return children; }

    @Override
    public  void    setExpressions( CloneableArrayList<ExpressionRef> list ) {}

    @Override
    public  CloneableArrayList<ExpressionRef> getExpressions() { return null; }
    
    @Override
    public  void    accept( Visitor visitor ) throws Exception
    {
        for ( Query child : children ) { child.accept( visitor ); }
    }
    
    private List<Query> children = new ArrayList<Query>();
}
