/*
 * TreeMap keyed and valued by QueryNode2, ordered by one shared static KeyComparator. Unnamed
 * nodes come first, then nodes ordered case-insensitively by getName2, with the settings alias
 * breaking ties. Because TreeMap treats a compare result of 0 as the same key, two nodes whose
 * name and alias differ only in case share one entry.
 */
package WelveVex;

import java.util.Comparator;
import java.util.TreeMap;

class SortedRowMap2 extends TreeMap<QueryNode2, QueryNode2>
{
    private static KeyComparator COMPARATOR = new KeyComparator();

    public SortedRowMap2()
    {
        super( COMPARATOR );
    }

    public static class KeyComparator implements Comparator
    {
        public int compareEntries( QueryNode2 a, QueryNode2 b )
        {
            // An unnamed node compares as smaller than any named node; two unnamed nodes are
            // ordered by settings key alone.
            if ( a.isUnnamed() != b.isUnnamed() ) { return a.isUnnamed() ? -1 : 1; }
            if ( a.isUnnamed() ) { return StringUtils.compareIgnoreCase( a.getSettings().getAlias(), b.getSettings().getAlias() ); }
            String aKey = a.getName2();
            String bKey = b.getName2();
            int result = StringUtils.compareIgnoreCase( aKey, bKey );
            if ( result != 0 ) { return result; }
            // Named nodes with equal names, ignoring case, are ordered by alias; for example
            // "Orders"/"b" sorts after "orders"/"A".
            return StringUtils.compareIgnoreCase( a.getSettings().getAlias(), b.getSettings().getAlias() );
        }

        @Override
        public int compare( Object objA, Object objB )
        {
            // The raw Comparator casts its arguments, so putting a key that is not a QueryNode2
            // raises ClassCastException.
            return compareEntries( (QueryNode2) objA, (QueryNode2) objB );
        }
    }
}
