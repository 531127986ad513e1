package WelveVex;

public class ArrayFindFunction implements Function2 {

  /*
   * Returns the metadata for the function
   */
  @Override
  public String getMetadata(){
    return "<rsb:info title='[rss:attr | arrayfind(substring)]' desc='Returns the index at which the string is found in the attribute array. The index is 1 based.'><ns prefix=String         name=http://www.vendor.example/formatters/string /><input name='searchstring' desc='The string to search for in the original value.' required='true' /><output desc='The index at which the string is found.  If the string is not found, -1 is returned.'/></rsb:info>";
  }


  /*
   * Executes the function
   *
   * @param values  The attribute's values that are passed to the function.
   * @param params  Any parameter specified in the expansion.
   */
  @Override
  public String execute(String[] values, String[] params) throws DatabaseException{
    // Only the first parameter is used; extra parameters are ignored.
    if (params.length < 1)
      throw new DatabaseException(StringUtil2.getClassName(this), "You must set one parameter.");

    // Match is exact and case-sensitive; null entries are skipped.
    for (int i=0;i<values.length;i++){
      if(values[i] != null && values[i].equals(params[0]))
        return StringUtil2.intToString(i+1);
    }

    return StringUtil2.intToString(-1);
  }

}
