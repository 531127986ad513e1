/*
 * A Condition comparator that also exposes an EvalContext through getSortOrder.
 */
package WelveVex;

import java.util.Comparator;

interface SortKeyComparator
   extends Comparator<Condition>
{
   public EvalContext getSortOrder();
}
