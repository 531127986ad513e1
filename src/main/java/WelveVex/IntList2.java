package WelveVex;

class IntList2 extends ObjectList
{
    public int getValue(int ndx)
    {
        return ((Integer)items.get(ndx)).intValue();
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
