/*
 * A Comparator fixed to RowEntry values that adds no methods of its own.
 */
package WelveVex;

import java.util.Comparator;

interface EntryComparator extends Comparator<RowEntry> {

}
