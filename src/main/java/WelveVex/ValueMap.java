/*
 * Maps table references to ValueMap2 values and combines them through ValueMap2's propagation
 * methods. The static helpers call propagate or propagateValues on whichever argument is non-null,
 * passing the other one, which may be null. putMerged folds new values into an existing entry.
 * getWithPosition returns a propagated, filtered and optionally rebased result for a key.
 */
package WelveVex;

import java.util.HashMap;

public class ValueMap extends HashMap<TableReference, ValueMap2>
{
  
  public static ValueMap2 mergeValues(ValueMap2 originalValues, 
    ValueMap2 mergingValues    , OptimizationKind referenceUsage, TableMetaCache schema) throws Exception
  {
    if (originalValues != null)
    {
      // Original takes precedence as receiver; the result is null only when both inputs are null.
      return originalValues.propagate(mergingValues, referenceUsage, schema);
    }
    if (mergingValues != null)
    {
      return mergingValues.propagate(originalValues, referenceUsage, schema);
    }
    return null;
  }
  
  public static ValueMap2 intersectValues(ValueMap2 refineValues    , 
      ValueMap2 weakerValues        , OptimizationKind usage, TableMetaCache schema) throws Exception
  {
    if (refineValues != null)
    {
      // Same choice of receiver as mergeValues, but through propagateValues.
      return refineValues.propagateValues(weakerValues, usage, schema);
    }
    if (weakerValues != null)
    {
      return weakerValues.propagateValues(refineValues, usage, schema);
    }
    return null;
  }
  
  public void putMerged(TableReference name, ValueMap2 values, TableMetaCache schema) throws Exception
  {
    if (values == null)
    {
      // A null value never creates or changes an entry.
      return;
    }
    final ValueMap2 valuesFound;
    if (containsKey(name))
    {
      valuesFound = get(name);
    }
    else
    {
      valuesFound = null;
    }
    if (valuesFound == null)
    {
      put(name, values);
    }
    else
    {
      // If the merge yields null, the existing entry is kept rather than removed.
      ValueMap2 newValues = mergeValues(valuesFound, values, OptimizationKind.ValuePropagation, schema);
      if (newValues != null)
      {
        put(name, newValues);
      }
    }
  }

  public ValueMap2 getWithPosition(TableReference key, int fromRebase, OptimizationKind propagation, TableMetaCache schema) throws Exception
  {
    final ValueMap2 valuesFound;
    if (containsKey(key))
    {
      valuesFound = get(key);
    }
    else
    {
      valuesFound = null;
    }
    ValueMap2 newValues;
    if (valuesFound == null)
    {
      newValues = null;
    }
    else
    {
      // Propagating with a null partner produces a new value set from the stored one; the stored
      // entry itself is not reassigned.
      newValues = valuesFound.propagate(null, propagation, schema);
    }
    if (newValues != null)
    {
      newValues = newValues.retainOptimized(propagation);
    }
    // A negative fromRebase, for example -1, skips applyDimension; 0 or above rebases the values
    // for this key.
    if (newValues != null && fromRebase >= 0)
    {
      newValues.applyDimension(key, fromRebase);
    }
    return newValues;
  }

}
