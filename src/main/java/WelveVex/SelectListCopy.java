/*
 * Clones the list by cloning each child query into a new instance, then applies copyFrom with this
 * element as the source.
 */
package WelveVex;

class SelectListCopy extends CompositeElement
{

 @Override
 public Object clone()
 {
  SelectListCopy selectList2Copy=new SelectListCopy();
  for(Query tmp:getChildQueries())
  {
   selectList2Copy.addChild((Query)tmp.clone());
  }
  selectList2Copy.copyFrom(this);
  return selectList2Copy;
 }

}
