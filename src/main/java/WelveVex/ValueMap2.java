/*
 * Maps row entries to filter nodes, ordered by the evaluation context's comparator, and combines
 * two such maps key by key during value propagation. propagate intersects the filters for each key
 * and propagateValues unions them; a key found only in the argument map is combined with null.
 * Entries whose result is null are dropped. The result map is created only when a first entry
 * survives, since its constructor needs one, so both methods return null when nothing survives.
 * retainOptimized prunes entries in place, and applyDimension shifts matching row entries.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class ValueMap2 extends TreeMap<RowEntry, FilterNode>
{

  public ValueMap2(RowEntry rowentry, FilterNode disjunction, EvalContext evalcontext)
  {
    super(evalcontext.getEntryComparator());
    put(rowentry, disjunction);
    context = evalcontext;
  }

  public ValueMap2 propagate(ValueMap2 valuemap2, OptimizationKind optimizerstate, TableMetaCache tablemetacache)
    throws Exception
  {
    // Only the value-propagation and optimized states are accepted.
    Assertions.check(optimizerstate == OptimizationKind.ValuePropagation || optimizerstate == OptimizationKind.Optimized);
    ValueMap2 valuemap2_1 = null;
    for(Iterator iterator = keySet().iterator(); iterator.hasNext();)
    {
      RowEntry rowentry = (RowEntry)iterator.next();
      FilterNode disjunction = get(rowentry);
      // If the argument map is null or lacks this key, intersect receives null as the other side.
      FilterNode disjunction1 = valuemap2 != null && valuemap2.containsKey(rowentry) ? valuemap2.get(rowentry) : null;
      disjunction1 = disjunction.intersect(disjunction1, optimizerstate, tablemetacache, context);
      if(disjunction1 == null)
        continue;
      if(valuemap2_1 == null)
        valuemap2_1 = new ValueMap2(rowentry, disjunction1, context);
      else
        valuemap2_1.put(rowentry, disjunction1);
    }

    // This second pass covers keys found only in the argument; keys already in this map were
    // combined above.
    if(valuemap2 != null)
    {
      for(Iterator iterator1 = valuemap2.keySet().iterator(); iterator1.hasNext();)
      {
        RowEntry rowentry1 = (RowEntry)iterator1.next();
        if(containsKey(rowentry1))
          continue;
        FilterNode disjunction2 = valuemap2.get(rowentry1);
        disjunction2 = disjunction2.intersect(null, optimizerstate, tablemetacache, context);
        if(disjunction2 == null)
          continue;
        if(valuemap2_1 == null)
          valuemap2_1 = new ValueMap2(rowentry1, disjunction2, context);
        else
          valuemap2_1.put(rowentry1, disjunction2);
      }

    }
    return valuemap2_1;
  }

  public ValueMap2 propagateValues(ValueMap2 valuemap2, OptimizationKind optimizerstate, TableMetaCache tablemetacache)
    throws Exception
  {
    Assertions.check(optimizerstate == OptimizationKind.ValuePropagation || optimizerstate == OptimizationKind.Optimized);
    ValueMap2 valuemap2_1 = null;
    for(Iterator iterator = keySet().iterator(); iterator.hasNext();)
    {
      RowEntry rowentry = (RowEntry)iterator.next();
      FilterNode disjunction = get(rowentry);
      FilterNode disjunction1 = valuemap2 != null && valuemap2.containsKey(rowentry) ? valuemap2.get(rowentry) : null;
      // Same walk as propagate, but the filters are merged by union.
      disjunction1 = disjunction.union(disjunction1, optimizerstate, tablemetacache, context);
      if(disjunction1 == null)
        continue;
      if(valuemap2_1 == null)
        valuemap2_1 = new ValueMap2(rowentry, disjunction1, context);
      else
        valuemap2_1.put(rowentry, disjunction1);
    }

    if(valuemap2 != null)
    {
      for(Iterator iterator1 = valuemap2.keySet().iterator(); iterator1.hasNext();)
      {
        RowEntry rowentry1 = (RowEntry)iterator1.next();
        if(containsKey(rowentry1))
          continue;
        FilterNode disjunction2 = valuemap2.get(rowentry1);
        disjunction2 = disjunction2.union(null, optimizerstate, tablemetacache, context);
        if(disjunction2 == null)
          continue;
        if(valuemap2_1 == null)
          valuemap2_1 = new ValueMap2(rowentry1, disjunction2, context);
        else
          valuemap2_1.put(rowentry1, disjunction2);
      }

    }
    return valuemap2_1;
  }

  public void applyDimension(TableReference tablename, int i)
    throws Exception
  {
    for(Iterator iterator = values().iterator(); iterator.hasNext();)
    {
      FilterNode disjunction = (FilterNode)iterator.next();
      RowEntry rowentry = disjunction.getColumn();
      // The alias match ignores case; the filter's own column and each condition's node are
      // shifted by i rows when their name matches.
      if(StringUtils.equalsIgnoreCase(rowentry.getName(), tablename.getAlias()))
        rowentry.skipRows(i);
      for(Iterator iterator1 = disjunction.iterator(); iterator1.hasNext();)
        for(Iterator iterator2 = ((ExpressionList)iterator1.next()).iterator(); iterator2.hasNext();)
        {
          Condition comparisonpredicate = (Condition)iterator2.next();
          RowEntry rowentry1 = comparisonpredicate.getNode();
          if(StringUtils.equalsIgnoreCase(rowentry1.getName(), tablename.getAlias()))
            rowentry1.skipRows(i);
        }

    }

  }

  public ValueMap2 retainOptimized(OptimizationKind optimizerstate)
  {
    List list = null;
    for(Iterator iterator = keySet().iterator(); iterator.hasNext();)
    {
      RowEntry rowentry = (RowEntry)iterator.next();
      FilterNode disjunction = get(rowentry);
      // An empty filter is kept; a non-empty one that prunes to null is marked for removal.
      if(disjunction.size() > 0 && disjunction.prune(optimizerstate) == null)
      {
        if(list == null)
          list = new ArrayList();
        list.add(rowentry);
      }
    }

    if(list == null)
      return this;
    // If every entry would be removed, null is returned and this map is left unchanged.
    if(list.size() == size())
      return null;
    // Removal waits until the scan is done, because changing the map while iterating its key set
    // would fail.
    for(Iterator iterator1 = list.iterator(); iterator1.hasNext(); remove((RowEntry)iterator1.next()));
    return this;
  }

  public EvalContext getContext()
  {
    return context;
  }

  private EvalContext context;
}
