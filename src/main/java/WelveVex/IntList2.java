/*
 * An ObjectList whose items are read back as ints. Each item must be an Integer, or the cast in
 * getValue throws. get and indexAt simply call getValue, and contains does a linear scan.
 */
package WelveVex;

class IntList2 extends ObjectList
{
    public int getValue(int ndx)
    {
        return ((Integer)items.get(ndx)).intValue();
    }

    /** Same as getValue. */
    public int get(int ndx)
    {
        return getValue(ndx);
    }

    /** Same as getValue. */
    public int indexAt(int ndx)
    {
        return getValue(ndx);
    }
    
    public boolean contains(int val)
    {
        for(int i=0; i<size(); ++i)
        {
            if(getValue(i) == val) return true;
        }
        return false;
    }
}
