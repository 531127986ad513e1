package WelveVex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * List of sets of {@link RowEntry} objects that are linked to each other.
 */
@SuppressWarnings("serial")
class EquivalenceGroupList extends ArrayList<HashSet<RowEntry>> {

  /**
   * Adds r1 to the set containing r2, merging the set of r1 into it if r1
   * already belongs to another set. If no set contains r2, a new set holding
   * r1 and r2 is added.
   */
  public void link (RowEntry r1, RowEntry r2)
  {
    HashSet s2 = null;
    Iterator iter = iterator();
    for (; iter.hasNext(); )
    {
      HashSet testSet = (HashSet)iter.next();
      if (testSet.contains (r2))
      {
        s2 = testSet;
        break;
      }
    }

    if (s2 == null) {
      HashSet s1 = new HashSet();
      s1.add (r1);
      s1.add (r2);
      add (s1);
    } else {
      HashSet s1 = null;
      iter = iterator();
      for (; iter.hasNext(); )
      {
        HashSet testSet = (HashSet)iter.next();
        if (testSet.contains (r1))
        {
          s1 = testSet;
          break;
        }
      }

      // When r1 is in a different set, that whole set is merged into r2's set and then removed, so
      // each entry stays in at most one set.
      if (s1 == null || s1 == s2) {
        s2.add (r1);
      } else {
        Iterator iter2 = s1.iterator();
        for (; iter2.hasNext(); )
        {
          RowEntry restmp = (RowEntry)iter2.next();
          s2.add (restmp);
        }
        remove (s1);
      }
    }
  }


  /**
   * Finds the last set holding a node with the same name and alias as
   * {@code leftRef}, then returns another node of that set whose alias
   * matches {@code rightRef}.
   * 
   * @param leftRef The node to find in the list.
   * @param rightRef The right hand side alias to use for locating the
   *                dissimilar match.
   * @see #removeSingletons
   */
  public QueryNode2 findMatching (QueryNode2 leftRef, TableReference rightRef)
  {
    Iterator iter = iterator();
    HashSet matchSet = null;
    QueryNode2 ref = null;

    // The outer loop is not stopped, so the last matching set wins.
    while (iter.hasNext()) {
      HashSet tmpSet = (HashSet)iter.next();
      Iterator settingsIter = tmpSet.iterator();
      while (settingsIter.hasNext()) {
        RowEntry testSettings = (RowEntry)settingsIter.next();
        QueryNode2 testRef = testSettings.getValue();
        if (StringUtils2.equalsIgnoreCase (testRef.getName2(),
                leftRef.getName2())
            && StringUtils2.equalsIgnoreCase (testRef.getSettings().getAlias(),
            leftRef.getSettings().getAlias()))
        {
          matchSet = tmpSet;
          ref = testRef;
          break;
        }
      }
    }
    if (null == matchSet) return null;

    Iterator settingsIter = matchSet.iterator();
    while (settingsIter.hasNext()) {
      RowEntry testSettings = (RowEntry)settingsIter.next();
      QueryNode2 testRef = testSettings.getValue();
      // The left node itself is skipped. Only another member whose alias matches rightRef is
      // returned.
      if (ref != testRef && StringUtils2.equalsIgnoreCase (
          testRef.getSettings().getAlias(), rightRef.getAlias()))
        return testRef;
    }
    return null;
  } // findMatching()


  /**
   * This function removes all sets with fewer than two entries from the list.
   * 
   * @see #findMatching
   */
  public void removeSingletons ()
  {
    Iterator iter = iterator();
    List singletons = null;

    while (iter.hasNext()) {
      HashSet singletonCandidate = (HashSet)iter.next();
      int setSize = singletonCandidate.size();
      if (setSize < 2) {
        if (singletons == null) {
          singletons = new ArrayList();
        }
        singletons.add (singletonCandidate);
      }
    }

    // Singletons are collected first and removed afterwards, so that the list is not changed while
    // it is being iterated.
    if (singletons != null) {
      Iterator singletonIter = singletons.iterator();
      while (singletonIter.hasNext()) {
        HashSet currentSet = (HashSet)singletonIter.next();
        remove (currentSet);
      }
    }
  }

}
