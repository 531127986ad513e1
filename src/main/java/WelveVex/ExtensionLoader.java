package WelveVex;

import java.lang.reflect.Method;
import java.util.Hashtable;

/**
  * <p>Class used to load extension classes at runtime to construct formatters, operations,
  * compiled scripts and functions.</p>
  */
public class ExtensionLoader {

  public static final String FEED_FORMATTER_PREFIX = "rssbus.feedformatters.";
  public static final String FORMATTER_PREFIX = "rssbus.formatters.";
  public static final String ITEM_FORMATTER_PREFIX = "rssbus.itemformatters.";  
  

  /**
   * Type ids passed to getRecord to select the kind of extension record.
   */
  public static final int COMPILED_SCRIPT_TYPE = 5;
  public static final int FEED_FORMATTER_TYPE = 4;
  public static final int FORMATTER_TYPE = 2;
  public static final int ITEM_FORMATTER_TYPE = 3;
  public static final int OPERATION_TYPE = 1;

	private static final Object LOCK = new Object();
	private static final Hashtable methodCache = new Hashtable();

  /**
    * Instantiate the given class.
    *
    * @param operationClass The class to instantiate.
    * @return The instance.
    */
  public static Object instantiate(Class operationClass)  throws java.lang.InstantiationException, IllegalAccessException {  	
    // Requires an accessible no-argument constructor; checked exceptions from it are passed
    // through to the caller.
    return operationClass.newInstance();
  } 
  
  private TraceLogger log;

  /**
    * Default constructor
    */
  public ExtensionLoader() {
    super();
  }
  
  




public ExtensionLoader(String builtInExtensionPrefix, boolean readOnly, TraceLogger log) {
    super();
    this.log = log;
  }

  /**
    * Return a Class object for the specified class name. 
    * @param className the name of the class
    * @return the class or null if it can not be loaded
    */
  Class loadExtensionClass(String className) {
  	// Returns null on ClassNotFoundException. Other errors raised while initializing the class are
  	// not caught here.
  	Class operationClass = null;
  	try {
	    operationClass = Class.forName(className, true, this.getClass().getClassLoader());
    } catch (java.lang.ClassNotFoundException ex) {
    	if (log != null)
	      log.logException("Error while looking up extension class", ex);
    }
    return operationClass;
  }
  
  /**
    * Load a feed formatter. 
    * 
    * @param className the class name
    * @param ctx The execution context
    * @return An instance of StringSource
    */
  public StringSource loadFeedFormatter(String className, ScriptExecutionContext ctx) throws DatabaseException {
  	Object t = loadExtension(className, FEED_FORMATTER_TYPE, ctx);
  	if (t == null) 
  		throw new DatabaseException("rsb:load_formatter", "The formatter '" + className + "' could not be found.");
  	
  	return (StringSource) t;
  }

    /**
    * Load a formatter. 
    * 
    * @param className the class name
    * @param ctx The execution context
    * @return An instance of Function2
    */
  public Function2 loadFormatter(String className, ScriptExecutionContext ctx) throws DatabaseException {
  	Object t = loadExtension(className, FORMATTER_TYPE, ctx);
  	if (t == null) 
  		throw new DatabaseException("rsb:load_formatter", "The formatter '" + className + "' could not be found.");
  	
  	return (Function2) t;
  }


  /**
    * Load a formatter that can act on an item of a feed. 
    * 
    * @param className the class name
    * @param ctx The execution context
    * @return An instance of TableFormatterPlugin
    */
  public TableFormatterPlugin loadItemFormatter(String className, ScriptExecutionContext ctx) throws DatabaseException {
  	Object t = loadExtension(className, ITEM_FORMATTER_TYPE, ctx);
  	if (t == null) 
  		throw new DatabaseException("rsb:load_formatter", "The formatter '" + className + "' could not be found.");
  	
  	return (TableFormatterPlugin) t;
  }
  
  /**
    * Load an operation. 
    * 
    * @param className the class name
    * @param ctx The execution context
    * @return An instance of Visitable2
    */
  public Visitable2 loadOperation(String className, ScriptExecutionContext ctx) throws DatabaseException {
  	Object t = loadExtension(className, OPERATION_TYPE, ctx);
  	if (t == null) 
  		throw new DatabaseException("rsb:load_operation", "The operation '" + className + "' could not be found.");
  	
  	return (Visitable2) t;
  }

  /**
    * Load a compiled script.
    * 
    * @param className The class name.
    * @param ctx The execution context
    * @return An instance of ResponseSource
    */
  public ResponseSource loadCompiledScript(String className, ScriptExecutionContext ctx) throws DatabaseException {
  	// Compiled scripts are looked up only by the exact class name, with no prefix or name mapping.
  	MethodLookup dl = ctx.getDataSource().getRecord(className, COMPILED_SCRIPT_TYPE);
  	if (dl != null && dl.targetClass != null) {
  		try { 
  			return (ResponseSource) (instantiate(dl.targetClass));
  		} catch (Exception e) {
      	if (log != null)
	        log.logException("Error while instantiating compiled script object", e);
        throw new DatabaseException("rsb:load_compiled_script", "Unable to instantiate class " + className + ". " + e.getMessage());
      }
  	}

  	throw new DatabaseException("rsb:load_compiled_script", "The compiled script type '" + className + "' could not be found.");
  }
  
  /**
    * Load a function from a class. 
    * 
    * @param className The class name.
    * @param functionName The function name.
    * @param arguments Arguments used to match the method in the class.
    * @param ctx The execution context
    * @return The matching method
    */
  public Method loadFunction(String className, String functionName, String[] arguments, ScriptExecutionContext ctx) throws DatabaseException {
  	// use the argument count to uniquely identify a method
  	String binding_id = className + "." + functionName + ":" + (arguments == null ? 0 : arguments.length);

    // The check and the later put are separate lock scopes, so two threads may both look up the
    // method and both store it; the cache ends up with a single value either way.
    synchronized (LOCK) {
  		if (methodCache.containsKey(binding_id)) {
  			return (Method)methodCache.get(binding_id);
  		}
    }
  	
  	MethodLookup dl = ctx.getDataSource().getRecord(className, OPERATION_TYPE);
  	if (dl != null && dl.targetClass != null) {
  		// first retrieve the function
  		Method f = dl.findMethod(functionName, arguments);
  		if (f == null)
  			throw new DatabaseException("rsb:load_function", "The function '" + functionName + "' could not be found.");
  		else {
  			synchronized (LOCK) {
	  			methodCache.put(binding_id, f);
  			}
  		}
  		
      return f;
  	} 

  	throw new DatabaseException("rsb:load_function", "The function type '" + className + "' could not be found.");
 	
  }
  
  
  /**
   * Returns null when no record or target class is found, so callers can raise their own "not
   * found" error. Instantiation failures throw instead of returning null.
   */
  Object loadExtension(String className, int sid, ScriptExecutionContext ctx) throws DatabaseException {
  	// first get the data source from the execution context
  	RecordWriter2 io = ctx.getDataSource();
  	
  	// Uses the mapped ops class name when OperationNames gives one, otherwise the name as given.
  	String extension = OperationNames.toOpsClassName(className);
  	if (extension == null)
  		extension = className;
  		
  	MethodLookup dl = null;

  	// try to resolve the class in the formatters
  	if (dl == null && (sid == FORMATTER_TYPE || sid == ITEM_FORMATTER_TYPE || sid == FEED_FORMATTER_TYPE)) {
  		String classBase = "";
  		if (sid == FORMATTER_TYPE)
  			classBase = FORMATTER_PREFIX;
  		else if (sid == ITEM_FORMATTER_TYPE)
  			classBase = ITEM_FORMATTER_PREFIX;
  		else if (sid == FEED_FORMATTER_TYPE)
  			classBase = FEED_FORMATTER_PREFIX;
  			
  		if (dl == null)
    		dl = io.getRecord(classBase + className.toLowerCase(), sid);
	  	if (dl == null)
	  		dl = io.getRecord(classBase + className, sid);	
  		if (dl == null)
    		dl = io.getRecord(className, sid);
  		
  	} else {
	  	// try the name under the "rssbus." prefix first
  		// don't execute this line for formatters
	  	if (dl == null) 
	  		dl = io.getRecord("rssbus." + extension, sid);
	  	
	  	if (dl == null) 
	  		dl = io.getRecord(extension, sid);
	  }
  	
    try { 
    	if (dl != null && dl.targetClass != null) {
        	return instantiate(dl.targetClass);
    	} else {
    		return null;
    	}
    } catch (Exception e) {
    	if (log != null) {
  		  log.logException("Error while instantiating operation/formatter object", e);
  		}
    	 // note here we give the original class name
      throw new DatabaseException("rsb:load_operation", "Unable to instantiate class " + className + ". " + e.getMessage());
    }
  }
}
