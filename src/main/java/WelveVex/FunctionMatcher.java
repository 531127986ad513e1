/*
 * Resolves SQL function names to Invocable definitions drawn from several tables: a static
 * built-in map shared by every instance, a static list of aggregates, a per-instance server map
 * built lazily from the ServerSideFunctions option, and user and local maps that copies of a
 * matcher share by reference. initialize must run before lookups, since it sets the delegate
 * resolver, the default precedence and the separate-params flag. A delegate, when present, is
 * asked first, and the precedence string then picks which tables are searched and in what order.
 * resolveFunction goes through lookupFunction, which uses the statement's GROUP BY to decide
 * whether a call is looked up as an aggregate.
 */
package WelveVex;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * A function matcher that uses an internal set of functions to match those found in the expressions in the source SQL.
 */
public final class FunctionMatcher implements FunctionResolver, RewriteOptions
{
	/**
	 * Keys are upper case, and because the map is static, a function added through
	 * registerGlobalFunction is visible to every matcher.
	 */
	private static TreeMap<String, Invocable> builtinFunctions;
	/**
	 * These aggregates reach a matcher only when its server map is built, so one registered after
	 * that build is not seen by that matcher.
	 */
	private static List<Invocable> extraFunctions;
	private Hashtable<String, Invocable>  serverFunctions;
	private Hashtable<String, Invocable>  registeredFunctions;
	private Hashtable<String, Invocable>  localFunctions;
	private boolean allowParentLookup = true;
	private StatementNode context;
	/**
	 * The context object from which to look up configuration properties
	 */
	private SessionContext settings;
	private FunctionResolver	delegate;
	private String defaultPrecedence;
	private boolean serverFuncSeparateParams;


	static {
		// Calling registerBuiltins again would replace the map and drop non-aggregate functions
		// added through registerGlobalFunction.
		registerBuiltins();
	}

	public FunctionMatcher(SessionContext settings)
	{
		this(settings,null);
	}

	public FunctionMatcher(SessionContext settings, FunctionMatcher funcMatcher)
	{
		this.settings = settings;
		if(funcMatcher != null){
			// The two maps are shared by reference, so later registrations in either matcher show
			// in both; a map still null here is not shared, and one created later stays private to
			// its matcher.
			localFunctions = funcMatcher.localFunctions;
			registeredFunctions = funcMatcher.registeredFunctions;
		}
	}

	public void initialize()
	{
		delegate = (FunctionResolver)settings.adapt(FunctionResolver.class);
		defaultPrecedence = settings.getStringOption(ConnectorProperty.SourceResolvesFunctions, "WithoutPrecedence");
		serverFuncSeparateParams = settings.getBooleanOption(ConnectorProperty.SupportServerFuncWithSeparateParams, false);
	}

	static void registerBuiltins()
	{
		builtinFunctions = new TreeMap<String, Invocable>();
		builtinFunctions.put("CASE", new CaseFunction());
		builtinFunctions.put("CAST", new CastFunction());
		builtinFunctions.put("ISNULL", new IsNullFunction3());
		builtinFunctions.put("SCOPE_IDENTITY", new ScopeIdentityFunction());		
		builtinFunctions.put("SYSTEM_VARIABLE", new SystemVariableFunction2());
	}

	public FunctionMatcher withContext(StatementNode context) 
	{
		// The copy reads delegate, precedence and flag again from the same settings instead of
		// copying them, and builds its own server map.
		FunctionMatcher newMatcher = new FunctionMatcher(settings);
		newMatcher.initialize();
		newMatcher.registeredFunctions = registeredFunctions;
		newMatcher.localFunctions = localFunctions;
		newMatcher.allowParentLookup = allowParentLookup;
		newMatcher.context = context;
		return newMatcher;
	}
	
	/*
	 * Aggregate functions are kept in a separate list and exposed as server functions;
	 * all other functions become built-in functions.
	 */
	public static void registerGlobalFunction(Invocable function)
	{
		String funcName = (function == null ? null : function.getName());

		if(StringUtils2.isNullOrEmpty(funcName)){
			return;
		}

		String capitalFunctionName = funcName.toUpperCase();

		// Aggregates are appended without a name check, so duplicates pile up; when a server map
		// is built, the last one with a given upper-case name wins.
		if(function.isAggregate()){
			if(extraFunctions == null)
				extraFunctions = new ArrayList<Invocable>();

			extraFunctions.add(function);					
		} else {
			// Replaces any earlier entry, including CASE, CAST and the other defaults.
			builtinFunctions.put(capitalFunctionName, function);
		}
	}

	public void registerUserFunction(Invocable function)
	{
		String funcName = (function == null ? null : function.getName());

		if(StringUtils2.isNullOrEmpty(funcName)){
			return;
		}

		String capitalFunctionName = funcName.toUpperCase();

		if(registeredFunctions == null)
			registeredFunctions = new Hashtable<String, Invocable>();

		// Unlike registerLocalFunction there is no clash check, so a second function with the same
		// upper-case name replaces the first.
		registeredFunctions.put(capitalFunctionName, function);
	}

	public void setAllowParentLookup(boolean allow)
	{
			allowParentLookup = allow;
	}

	/**
	 * Search order is the delegate, then the tables chosen by type and precedence, then registered
	 * functions, then local ones when parent lookup is allowed. Type 2 with FullFunction never
	 * returns null, since any name missing from the server map gets a generic definition. Example:
	 * findFunction("sum", 0, "Disable") uppercases to SUM, which is not a default built-in, so the
	 * result comes from the registered or local map or is null.
	 */
	@Override
	public Invocable findFunction(String funcName, int type, String precedence)
	{
		Invocable func = null;

		if(precedence == null) {
			precedence = defaultPrecedence;
		}

		// If there is a delegate function matcher, check to see if it finds a function first ...
		if(this.delegate != null)
		{
			try
			{
				// Exceptions from the delegate are swallowed, so a failing delegate behaves like
				// one that found nothing.
				func = this.delegate.findFunction(funcName, type, precedence);
				if(func != null) {
					return func;
				}
			} catch (Exception e) {
				//ignore exception and continue with internal lookup ...
			}
		}

		Hashtable<String, Invocable>  serverFunctions = getServerFunctions();
		String capitalFunctionName = funcName.toUpperCase();

		/*
		type = 0: look up all functions, ordered by precedence
		type = 1: look up built-in functions
		type = 2: look up server-side functions
		*/
		if(type == 1) 
		{
			if(builtinFunctions.containsKey(capitalFunctionName)){
				return builtinFunctions.get(capitalFunctionName);
			}
		}
		else if (type == 2)
		{
			if(serverFunctions.containsKey(capitalFunctionName)) 
			{
				return serverFunctions.get(capitalFunctionName);
			}
			else if (StringUtils2.equalsIgnoreCase("FullFunction", precedence)) 
			{
				return defineFunction(funcName);
			}
			else if(StringUtils2.equalsIgnoreCase("UnregisteredFunction", precedence)
					&& ! builtinFunctions.containsKey(capitalFunctionName))
				{
					// UnregisteredFunction defines a generic server function only for names that
					// are not built-ins.
					return defineFunction(funcName);
				}

		} else if(type == 0) 
		{
			if(StringUtils2.equalsIgnoreCase("WithoutPrecedence", precedence))
			{
				if(builtinFunctions.containsKey(capitalFunctionName)) {
					return builtinFunctions.get(capitalFunctionName);
				}

				if(serverFunctions.containsKey(capitalFunctionName)) {
					return serverFunctions.get(capitalFunctionName);
				}
			}
			else if (StringUtils2.equalsIgnoreCase("Disable", precedence)) 
			{
				if(builtinFunctions.containsKey(capitalFunctionName)) {
					return builtinFunctions.get(capitalFunctionName);
				}
			}
			else
			{
				// Reached for FullFunction, UnregisteredFunction and any unrecognised precedence,
				// so server functions win over built-ins of the same name.
				if(serverFunctions.containsKey(capitalFunctionName)) {
					return serverFunctions.get(capitalFunctionName);
				}

				if(builtinFunctions.containsKey(capitalFunctionName)) {
					return builtinFunctions.get(capitalFunctionName);
				}
			}
		}

		// Registered functions are checked before local ones, so a registered name shadows a local
		// one.
		if(registeredFunctions != null && registeredFunctions.containsKey(capitalFunctionName)) {
				func = registeredFunctions.get(capitalFunctionName);
		}
	
		if(func == null && allowParentLookup && localFunctions != null  && localFunctions.containsKey(capitalFunctionName))
		{
				func = localFunctions.get(capitalFunctionName);
		}
	
		if(func != null)
		{
			if(type == 1)
			{
				if(func.isAggregate())
				{
					// A built-in lookup rejects an aggregate found in the registered or local
					// maps.
					return null;
				}
			}
			else if(type == 2)
			{
				if(! func.isAggregate())
				{
					return func;
				}
			}
		}
	
		return func;
	}

	@Override
	public Invocable resolveFunction(FunctionExpression node) throws Exception 
	{
		Invocable fnc;
		//check if delegate privides function first
		if(delegate != null) {
			fnc = delegate.resolveFunction(node);

			if(fnc != null) {
				return fnc;
			}
		}
		// Unlike findFunction, an exception from the delegate here propagates to the caller. The
		// lookup then uses the default precedence, with a session opened from the settings as the
		// query runner.
		return lookupFunction(this, settings.openSession(), context, node, defaultPrecedence);
	}

	@Override
	public void registerLocalFunction(Invocable function) throws Exception
	{
		String funcName = (function == null ? null : function.getName());

		if( StringUtils2.isNullOrEmpty(funcName)) {
				return;
		}

		String capitalFunctionName = funcName.toUpperCase();

		// The clash check uses the default precedence and covers the delegate, the tables that
		// precedence searches and the registered and local maps, so reusing any of those names
		// throws.
		if (findFunction(funcName, 0, defaultPrecedence) != null) {
				throw new DatabaseException("Functions", Messages3.format("The function '{0}' already exists.", new Object[] {funcName}));
		}

		if(localFunctions == null) {
				localFunctions = new Hashtable<String, Invocable>();
		}

		localFunctions.put(capitalFunctionName, function);
	}

	public Hashtable<String, Invocable>  getServerFunctions()
	{
		if(serverFunctions == null)
		{
			serverFunctions = new Hashtable<String, Invocable>();

			String[] names = settings.getStringArrayOption(ConnectorProperty.ServerSideFunctions, (String[])null);

			for(int idx = 0; names != null && idx < names.length; idx++)
			{
				String capitalFuncName = names[idx].toUpperCase();

				// Option names are upper-cased, and a repeated name keeps its first definition.
				if(! serverFunctions.containsKey(capitalFuncName) ) {
					serverFunctions.put(capitalFuncName, defineFunction(capitalFuncName));
				}
			}
			if(extraFunctions != null)
			{
				for(int idx = 0; idx < extraFunctions.size(); idx++)
				{
					Invocable func = extraFunctions.get(idx);
					if(func != null){
						String funcName = func.getName();
						if(!StringUtils2.isNullOrEmpty(funcName)) {
								// Aggregates from the static list are put after the option names,
								// so they replace an option entry with the same name.
								serverFunctions.put(funcName.toUpperCase(), func);
						}
					}
				}
			}
		}

		return serverFunctions;

	}

	public boolean getServerFuncSeparateParams()
	{
		return serverFuncSeparateParams;
	}
	
	public static Invocable lookupFunction(FunctionMatcher funcMatcher, QueryRunner runner3, 
		StatementNode context, FunctionExpression fCall, String precedence) throws Exception 
	{
		Invocable fnc;
		boolean nuc = false;
		String fName = fCall.getName();
		
		// Read from the shared default properties, not from this session's settings.
		nuc = ConnectionFactory.defaultProperties.getBooleanOption(ConnectorProperty.SupportNoTableQuery, false);
	
		// True when there is no context, no parent statement, or a parent without a table; a null
		// context, for example, gives true.
		boolean fNeedDefaultParamAlias = ( context == null ? true : 
												   ((context.getParent() == null) ? true : ColumnCollector3.isEmpty(context.getParent().getTable()) ));					

		//user disable rsb funcs
		if(precedence != null && precedence.equalsIgnoreCase("Disable"))
		{
			// built-in functions are created locally where known
			fnc = newFunction(funcMatcher, fName, fNeedDefaultParamAlias);
		}
		//full function use server function and disable rsb function
		else if(precedence != null && precedence.equalsIgnoreCase("FullFunction") && (fNeedDefaultParamAlias == false || nuc == true))
		{
			// Taken only when the statement has a table or SupportNoTableQuery is on. For example,
			// FullFunction with a null context and that option off skips this branch and goes to
			// the aggregate check below.
			fnc = null;
			try
			{
				fnc = funcMatcher.findFunction(fName, 2, null);
			}
			catch (Exception e)
			{
			}
			
			// fall back to a generic function definition
			if(fnc == null)
			{
				fnc = defineFunction(fName);
			}
		}
		else
		{
			// An aggregate call is looked up among server functions and any other call among
			// built-ins; both lookups pass null precedence, so the matcher's default applies.
			if(isAggregateCall(funcMatcher, runner3, context, fCall))
			{
				fnc = funcMatcher.findFunction(fName, 2, null);
			}
			else
			{
				fnc = funcMatcher.findFunction(fName, 1, null);
			}	
			
			if(fnc == null && precedence != null && precedence.equalsIgnoreCase("UnregisteredFunction") && (fNeedDefaultParamAlias == false || nuc == true))
			{                
					// A generic definition is made only under UnregisteredFunction, and only when
					// the statement has a table or no-table queries are supported.
					fnc = new BooleanFlagFunction(fName.toUpperCase(), -99, 0, 1000);
			}
		}
	
		return fnc;
	}

	/**
	 * Returns whether the fCall might be considered an aggregate function.
	 */
	private static boolean isAggregateCall(FunctionMatcher matcher3, QueryRunner runner3, StatementNode context, FunctionExpression fCall)
		throws Exception
	{
			// A known non-aggregate gives false and an always-aggregate gives true at once;
			// anything else is judged against the GROUP BY that runner3 returns for a DataMetadata
			// of the statement, fetched again for each nested call. A call found in GROUP BY, or
			// one whose column arguments tie it to a grouped table, is not aggregate. Otherwise it
			// is aggregate unless an argument is a function call judged non-aggregate. So F(G(x)),
			// with G a known non-aggregate, gives false, while an unknown call with no arguments
			// gives true.
			boolean fRet = false;
			boolean foundInGroupBy = false;
	
			Invocable knownFunc = matcher3.findFunction(fCall.getName(), 0, null);
	
			if(knownFunc != null)
			{
				if(knownFunc.isAggregate() == false){
					return false;
				} else if(knownFunc.isAlwaysAggregate()){
					return true;
				}
			}
	
			List<Object> groupBy = null;
			if(context != null)
			{
					ParsedStatement pst = new ParsedStatement(context);
					DataMetadata q = new DataMetadata(pst, 1);
	
					groupBy = runner3.query(q).getGroupBy();
			}
	
			foundInGroupBy = groupBy != null && groupBy.contains(fCall);
	
			boolean hasColRefInGroupByExp = foundInGroupBy ? false : referencesGroupedColumn(matcher3, fCall, groupBy, matcher3.getServerFuncSeparateParams());
	
			if(foundInGroupBy || hasColRefInGroupByExp)
			{
					fRet = false; // skip
			}
			else
			{
					// aggregate unless an argument is a non-aggregate function call
					fRet = true;
	
					Iterator iter = fCall.getArgs().iterator();
					while(iter.hasNext())
					{
							AbstractTaggedValue exp = (AbstractTaggedValue)iter.next();
							if(exp instanceof FunctionExpression)
							{
									// return false only if an argument is non-agg function call
									if(isAggregateCall(matcher3, runner3, context, (FunctionExpression) exp) == false)
									{
										fRet = false;
										break;
									}
							}
					}
			}
	
			return fRet;
	}
	
	/**
	 * Only ParameterExpression arguments count. The method returns true in three cases: with
	 * separate params off, two arguments carry different table aliases; a GROUP BY column has an
	 * argument's table alias, compared ignoring case; or a non-column GROUP BY entry's text equals
	 * the text of an argument's query. Matching is by table alias, not column, so GROUP BY t.a
	 * with argument t.b gives true. With separate params off, arguments a.x and b.y give true even
	 * with no GROUP BY.
	 */
	private static boolean referencesGroupedColumn(FunctionResolver matcher3, FunctionExpression fCall, List<Object> groupBy, boolean fCheckServerFuncWithSeparatedParams) 
	{	  
		String firstTableAlias = null, tbAlias;
		TableReference ci;
		Query queryInfo;
		  
		CloneableArrayList colArgs = fCall.getArgs();
		for(int pos = 0; pos < colArgs.size(); pos++)
		{
			AbstractTaggedValue thisArg = (AbstractTaggedValue) colArgs.get(pos);
			tbAlias = null;
			queryInfo = null;
			if((thisArg instanceof ParameterExpression))
			{
				ci = ((ParameterExpression)thisArg).getNamespace();
				
				if(ci != null)
				{
					queryInfo = ci.getQuery();
					
					if(fCheckServerFuncWithSeparatedParams == false)
					{
						if(firstTableAlias != null)
						{
							if(StringUtils2.equalsIgnoreCase(firstTableAlias, ci.getTableAlias()) == false)
								return true;
						}
						else
						{
							firstTableAlias = ci.getTableAlias();
						}
					}
				}
				
				if(groupBy != null)
				{
					for(int groupIdx = 0; groupIdx < groupBy.size(); groupIdx++)
					{
						if(groupBy.get(groupIdx) instanceof ParameterExpression)
						{
							ParameterExpression groupByCtx = (ParameterExpression) groupBy.get(groupIdx);
	
							// Assumes every column reference in GROUP BY carries column info.
							tbAlias = groupByCtx.getNamespace().getTableAlias();
							if (ci != null && StringUtils2.equalsIgnoreCase(ci.getTableAlias(), tbAlias) ) {
								return true;
							}
						}
						else if(queryInfo != null)
						{
							if(queryInfo.toString().equals(groupBy.get(groupIdx).toString()))
							{
								return true;
							}
						}
					}
				}
			}
		}

		return false;
	}

	@Override
	public boolean isAggregateFunction(TableReference ci, FunctionExpression fCall)
	{
		// A delegate answering true wins. A delegate answering false falls through to this
		// matcher's own resolution, and any exception there gives false.
		if(this.delegate != null && delegate.isAggregateFunction(ci, fCall)) {
			return true;
		}
	
		try
		{
			Invocable func = resolveFunction(fCall);
			return func!= null && func.isAggregate();
		}
		catch (Exception e)
		{
		}
	
		return false;
	}
	
	/**
	 * Aggregates are created with the flag set when the statement has a parent table; any other
	 * name is resolved as a built-in through findFunction, delegate included.
	 */
	private static Invocable newFunction(FunctionResolver fnc, String fName, boolean hasDefaultParamAlias) throws Exception
	{
		Invocable f = null;
	
		if(fName.equalsIgnoreCase("CAST"))
		{
			f = new CastFunction();
		}
		else if(fName.equalsIgnoreCase("CASE"))
		{
			f = new CaseFunction();
		}
		else if(fName.equalsIgnoreCase("ISNULL"))
		{
			f = new IsNullFunction3();
		}
		else if(fName.equalsIgnoreCase("COUNT"))
		{
			f = new CountFunction( ! hasDefaultParamAlias);
		}
		else if(fName.equalsIgnoreCase("BIG_COUNT"))
		{
			f = new CountBigFunction( ! hasDefaultParamAlias);
		}
		else if(fName.equalsIgnoreCase("SUM"))
		{
			f = new SumFunction( ! hasDefaultParamAlias);
		}
		else if(fName.equalsIgnoreCase("AVG"))
		{
			f = new AvgFunction2( ! hasDefaultParamAlias);
		}
		else if(fName.equalsIgnoreCase("MIN"))
		{
			f = new MinFunction( ! hasDefaultParamAlias);
		}
		else if(fName.equalsIgnoreCase("MAX"))
		{
			f = new MaxFunction( ! hasDefaultParamAlias);
		}
		else
		{
			f = fnc.findFunction(fName, 1, null);
		}
		
		return f;
	}	

	/**
	 * Aggregates are new instances with the flag off, while other built-ins come from the static
	 * map as the shared instance. That map lookup matches only an upper-case name, so
	 * createStandardFunction("scope_identity") returns null.
	 */
	public static Invocable createStandardFunction(String fName)
	{	
		if(fName.equalsIgnoreCase("CAST"))
		{
			return new CastFunction();
		}
		else if(fName.equalsIgnoreCase("CASE"))
		{
			return new CaseFunction();
		}
		else if(fName.equalsIgnoreCase("ISNULL"))
		{
			return new IsNullFunction3();
		}
		else if(fName.equalsIgnoreCase("COUNT"))
		{
			return new CountFunction(false);
		}
		else if(fName.equalsIgnoreCase("BIG_COUNT"))
		{
			return new CountBigFunction(false);
		}
		else if(fName.equalsIgnoreCase("SUM"))
		{
			return new SumFunction(false);
		}
		else if(fName.equalsIgnoreCase("AVG"))
		{
			return new AvgFunction2(false);
		}
		else if(fName.equalsIgnoreCase("MIN"))
		{
			return new MinFunction(false);
		}
		else if(fName.equalsIgnoreCase("MAX"))
		{
			return new MaxFunction(false);
		}
		else if(builtinFunctions.containsKey(fName))
		{
			return builtinFunctions.get(fName);
		}

		return null;
	}

	/**
	 * The aggregate names and CASE, CAST, EXPR and ISNULL get fixed definitions created with the
	 * flag set. Any other name gets a generic one whose return type is copied from a built-in of
	 * exactly the same name when that type is known. getServerFunctions passes upper-case names
	 * and so finds built-ins, while defineFunction("scope_identity") misses and keeps -99.
	 */
	public static Invocable defineFunction(String funcName) 
	{
		Invocable func = null;
	
		if(funcName.equalsIgnoreCase("SUM")) {
			 func = new BooleanFlagFunction("SUM", -99, 1, 1, true);
		} else if(funcName.equalsIgnoreCase("AVG")) {
				func = new BooleanFlagFunction("AVG", -99, 1, 1, true);
		} else if(funcName.equalsIgnoreCase("MIN")) {
				func = new BooleanFlagFunction("MIN", -99, 1, 1, true);
		} else if(funcName.equalsIgnoreCase("MAX")) {
				func = new BooleanFlagFunction("MAX", -99, 1, 1, true);
		} else if(funcName.equalsIgnoreCase("COUNT")) {
				func = new BooleanFlagFunction("COUNT", Types.INTEGER, 0, 1, true);
		} else if(funcName.equalsIgnoreCase("COUNT_BIG")) {
				func = new BooleanFlagFunction("COUNT_BIG", Types.BIGINT, 1, 1, true);
		} else if(funcName.equalsIgnoreCase("COUNT_DISTINCT")) {
				func = new BooleanFlagFunction("COUNT_DISTINCT", Types.INTEGER, 1, 1, true);
		} else if(funcName.equalsIgnoreCase("CASE")) {
				func = new CaseFunction(true);
		} else if(funcName.equalsIgnoreCase("CAST")) {
				func = new CastFunction(true);
		} else if(funcName.equalsIgnoreCase("EXPR")) {
				func = new ExpressionFunction2(true);
		} else if(funcName.equalsIgnoreCase("ISNULL")) {
				func = new IsNullFunction3(true);
		} else {
				// -99 marks an unknown return type
				int returnType = -99;
				if(builtinFunctions.containsKey(funcName)) {
					Invocable builtin = builtinFunctions.get(funcName);
					if(builtin != null && builtin.getReturnType() != -99) {
						returnType = builtin.getReturnType();
					}
				}

				func = new BooleanFlagFunction(funcName, returnType, 0, 255);
		}
		
		return func;
	}

}
