/*
 * Rewrites a call registered under the name STDEVP into a STDDEV_POP function expression with the
 * same argument list, carrying over the column alias when one is set.
 */
package WelveVex;

class StddevPopFunction extends ColumnNameMatcher {
	  private String functionName = "STDEVP";
	  
	  
	  public StddevPopFunction() {
	    name = functionName;
	  }
	  
	  
	  
	  @Override
	  public AbstractTaggedValue createExpression(NamedNode column) throws Exception {
	    CloneableArrayList args = ((FunctionExpression)column).getArgs();
	    if (column.hasAlias()) {
	      return new FunctionExpression("STDDEV_POP", column.getAlias(), args);
	    }
	    return new FunctionExpression("STDDEV_POP", args);
	  }
	}
