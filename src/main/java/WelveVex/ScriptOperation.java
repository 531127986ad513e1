/*
 * Models one script operation element. It is built from a parsed TreeNode and validates its
 * attributes, then visit gathers its catch, info, cache, restrict, finally, include and
 * nested-operation children. At request time write5 pushes the operation on the context, and
 * executeOperation does the work: it applies info defaults, restrict directives, the HTTP method
 * filter and the cache, then runs child writers or hands assembled code to a language executor,
 * with catch blocks and the finally block around that work. The write* methods emit equivalent
 * code for three builder types. When the element has exactly one child, that child is a
 * ScriptOperation and no info was attached, many methods forward to that child through
 * getDelegate. Fields filled during visit are read by both paths, so visiting has to finish before
 * either path gives the intended result.
 */
package WelveVex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ScriptOperation implements ContentWriter, ElementVisitor
{
  /**
   * Named small integers used as bounds and comparands below; they are static but not final, so
   * each use reads the field's current value.
   */
  private static int CONST_THREE = 3;
  private static int CONST_ONE = 1;
  private static int CONST_ZERO = 0;
  private static int CONST_FIVE = 5;
  private static int CONST_FOUR = 4;
  private static int CONST_TWO = 2;
  /**
   * Resolver shared by all instances for the script keyword and its three prefixed spellings; the
   * constructors derive name from it, and getContent returns that name.
   */
  final static SchemeResolver SCRIPT_KIND = new SchemeResolver("script", "rsb:script", "api:script", "arc:script");
  private String name = null;
  private FeedCache cache = null;
  /**
   * CatchBlock objects moved out of the child tree by visit, in document order; processException
   * runs them in that order and writeProcessException emits them in that order.
   */
  private Vector filters = new Vector();
  /**
   * Include code keyed by language; visit concatenates each IncludeDirective's content onto the
   * entry for its language, and appendScript reads it.
   */
  private Hashtable attributes = new Hashtable();
  /**
   * Cleared only when executeOperation has to create a default OperationInfo; while true,
   * execution builds the _input item from info before running.
   */
  private boolean needsExecution = true;
  /**
   * "*" lets a nested operation run whatever its location; any other value must equal location
   * exactly, as checked in executeOperation.
   */
  public String operation = "*";
  private String scriptCode = null;
  /**
   * Nested ScriptOperation objects found by visit; their tree nodes stay in place, so execChildren
   * still runs them, and their httpMethod values feed the info methods list.
   */
  public Vector children = new Vector();
  public String language = null;
  private TreeNode element;
  /**
   * RestrictKeyword directives with scope zero; when the list is non-empty, at least one must
   * authorize the context before the operation runs.
   */
  private Vector allowDirectives = new Vector();
  /**
   * Lowercased comma-separated method list from the "method" attribute, or the value passed to the
   * name constructor; null lets the operation run for any request method.
   */
  private String httpMethod = null;
  private OperationInfo info = null;
  /**
   * Set at most once by visit; run by execFinally after the main work, whether it succeeded, threw
   * or returned early on a cache hit.
   */
  private FinallyBlock finallyBlock = null;
  private String location = null;
  private String tag = null;

  public ScriptOperation ()
  {
    // Only name is set here; element, location and the collected parts keep their field defaults.
    name = SCRIPT_KIND.qualify("");
  }

  /**
   * Builds an operation from a tree node: takes its name and location from the node, checks where
   * it sits, and reads each attribute into a field, throwing CodeLocationException for a misplaced
   * element or an unknown attribute.
   */
  public ScriptOperation (TreeNode element) throws CodeLocationException
  {
    this.element = element;
    this.name = ScriptOperation.SCRIPT_KIND.buildName(element);

    // Source location string from the element's descriptor; later used for info registration, for
    // the operation filter of nested operations and in the generated Execute calls.
    location = this.element.descriptor.info;
    if (this.element.getParent() != null)
    {
      // A nested operation is allowed only directly inside another ScriptOperation; the parent is
      // validated first, then any other parent kind rejects this element with "<name> can not be
      // used here.".
      KeywordElementFactory.validate(this.element.getParent());
      if (!(this.element.getParent().data instanceof ScriptOperation))
        throw new CodeLocationException(getContent(), getContent() + " can not be used here.", this.element);
    }

    // Counts the attributes read; the same variable is reused as the index of the cache loop
    // below.
    int cntPy = CONST_ZERO;
    // Attributes are processed in element order and later ones overwrite earlier values, so
    // lang="x" placed after js="..." leaves language as "x" while scriptCode keeps the js text.
    for (Enumeration enm = this.element.filters.elements(); enm.hasMoreElements();)
    {
      XmlAttribute2 attr = (XmlAttribute2) enm.nextElement();
      String key = attr.getName();
      String val = attr.getValue();
      // Matched case-insensitively and lowercased, e.g. method="GET,Post" gives httpMethod
      // "get,post".
      if (key.equalsIgnoreCase("method"))
      {
        httpMethod = val.toLowerCase();
      }
      else if (key.startsWith("lang"))
      {
        // Any key beginning with "lang" (case-sensitive) sets only the language; the code then
        // comes from another attribute or from print children.
        this.language = val;
      }
      else if (key.equals("js"))
      {
        // Inline js code sets both the code and the language.
        this.scriptCode = val;
        this.language = "js";
      }
      else if(key.startsWith("python"))
      {
    	  // The full key becomes the language, so a key "python" selects the executor
    	  // "pythonExecute" in executeOperation.
    	  this.scriptCode = val;
    	  this.language = key;
      }
      else if(key.equalsIgnoreCase("operation"))
      {
    	  this.operation = val;
      }
      else
      {   
        // Every other key is rejected and quoted in the message, e.g. Unknown attribute "foo".
        throw new CodeLocationException(getContent(), "Unknown attribute \"" + key + "\".", this.element);
      }
      cntPy++;
    }

    // pass the cache down to child operations
    if(this.cache != null)
    {
      for (cntPy = CONST_ZERO; cntPy < this.children.size(); cntPy++)
      {
        ScriptOperation child = (ScriptOperation) this.children.elementAt(cntPy);
        if (child.cache == null)
        {
          child.cache = this.cache;
        }
      }
      if (cntPy > CONST_ZERO)
        this.cache = null;
    }
  }
  /**
   * add a directive to be used for conditional access to the operation
   * used for user authentication / authorization 
   * @param restrict_keyword_impl
   */
  public boolean add_directive (RestrictKeyword restrict_keyword_impl)
  {
      // Only scope-zero directives are kept; the false result tells visit to leave the directive's
      // node in the tree.
      if (restrict_keyword_impl.scope != CONST_ZERO)
          return false;
      this.allowDirectives.addElement(restrict_keyword_impl);
      return true;
  }

  @Override
  public void write5(ScriptExecutionContext context) throws DatabaseException
  {
    // Forwards the whole run to a sole nested operation when this one has no info of its own.
    ScriptOperation delegate = getDelegate();
    if (delegate != null)
    {
      delegate.write5(context);
      return;
    }

    context.getStringValue(this.element.kind);
    // Pushed before and popped in the finally clause, so the context's script stack stays balanced
    // even when execution throws.
    context.pushScript(this);
    try
    {
      executeOperation(this, context);
    }
    catch (DatabaseException e)
    {
      // The context is told about the failure before the same exception propagates to the caller.
      context.onError(this, e);
      throw e;
    }
    finally
    {
      context.popScript(this);
    }
  }

  /**
   * Static entry that runs one operation against the context: fills info defaults, enforces
   * restrict directives, applies the method and operation filters, and then either executes with
   * cache, catch and finally handling or writes the info response when options.timeZone is "info".
   * The two filter returns happen before the try, so they skip execution and the finally block
   * alike.
   */
  public static void executeOperation (ScriptOperation script, ScriptExecutionContext context) throws DatabaseException
  {
    // Without an info block a default OperationInfo is created from the name and the location's
    // file name; needsExecution is cleared so no input item is built from this default.
    if (script.info == null)
    {
      script.info = new OperationInfo(script.getContent(), Utils
          .getFileName(script.location));
      script.info.showHelpNotice = true;

      script.needsExecution = false;
    }

    // A missing or empty title falls back to the file name derived from location.
    if (script.info.title == null || script.info.title.equals(""))
    {
      script.info.title = Utils.getFileName(script.location);
    }
    // Registers info under the file name only when nothing is there yet, so a later operation with
    // the same file name leaves the first entry in place.
    if (context.options.properties.get(Utils.getFileName(script.location)) == null)
    {
      context.options.properties.put(Utils.getFileName(script.location), script.info);
    }
    /* ---- user authenticated or not? ---- */
    boolean userAuthenticatedAndAuthorised = true;
    // With no directives access stays open; with any directive the flag starts false and one
    // authorizing directive must turn it on.
    if (script.allowDirectives.size() > CONST_ZERO)
        userAuthenticatedAndAuthorised = false;

    String sUserName = ""; //default no user name
    String sGroupName = "";
    Enumeration enuDirectives = script.allowDirectives.elements();
    // Stops at the first directive that authorizes; each failing one before it overwrites the
    // remembered names with its non-empty user and group, so the last non-empty user is appended
    // to the error messages.
    while (enuDirectives.hasMoreElements())
    {
        RestrictKeyword rki = (RestrictKeyword) enuDirectives.nextElement();
        if(rki.isAuthorized(context))
        {
            userAuthenticatedAndAuthorised = true;
            break;
        }
        else
        {
            if(!Utils.isNullOrEmpty(rki.getAuthorizedUser()))
                sUserName = rki.getAuthorizedUser();
            if(!Utils.isNullOrEmpty(rki.getAuthorizedGroup()))
                sGroupName = rki.getAuthorizedGroup();
        }
    }
    // Becomes false as soon as any directive has visible false, which enables the user-name check
    // further down.
    boolean bAllStarInill = true;
    for (Enumeration iterator = script.allowDirectives.elements(); iterator.hasMoreElements();)
    {
    	RestrictKeyword impl = (RestrictKeyword) iterator.nextElement();
    	if (!impl.visible)
    	{
    	   
    	   bAllStarInill = false;
    	   break;
    	}
    	
	}
    SessionContext2 current = SessionContextHolder.get();
    // Denial takes one of three routes: with cookies, a URL and an open session it sets 403 and
    // throws CodeLocationException; with cookies otherwise it sets 401, flushes and throws a
    // WrappedException; with no session or no cookies it throws a plain CodeLocationException.
    if (!userAuthenticatedAndAuthorised)
    {
        if (current != null && current.getCookies() != null)
        {
            // The message names current.getUrl() as the user, or "No User" when it is empty.
            if (current.getUrl() != null && current.isOpen())
            {
                current.getCookies().setStatus(403, "Forbidden.");
                throw new CodeLocationException(SchemeResolver.prefix(script.getContent(),
                        "restrict"), "User [" +
                        (Utils.isNullOrEmpty(current.getUrl()) ? "No User" : current.getUrl())
                                + "] is not allowed to access to this resource. " + sUserName,
                        script.element);
            }
            // Keeps an existing error status other than 401: status 200 becomes 401, 401 is set
            // again with the new text, while 404 or 500 is left as it is.
            if (current.getCookies().getStatus() < 400 || current.getCookies().getStatus() == 401)
                current.getCookies().setStatus(401,
                        "Access denied. " + sUserName); // auth required if no user
            current.getCookies().flush();
            throw new WrappedException(new CodeLocationException(SchemeResolver.prefix(script.getContent(),
                    "restrict"), "Authentication is required for access to this resource. " + sUserName,
                    script.element));
        }
        throw new CodeLocationException(SchemeResolver.prefix(script.getContent(),"restrict"),
                "This user is not allowed access to the requested resource." + sUserName, script.element);
    }
    
    // When a hidden directive exists, a session whose user name, reduced to a file name and
    // lowercased, equals the location's lowercased file name is refused with 401.
    if (!bAllStarInill)
    {
    	String loggedInUser = "";
    	if ((current != null) && (current.getOptions() != null)) {
    	      String loggedInUserOrig = Utils.getFileName(current.getOptions().getUserName());
    	      loggedInUser = loggedInUserOrig.toLowerCase();
    	      if (Utils.getFileName(script.location.toLowerCase()).equals(loggedInUser))
    	      {
    	        // name matches the resource name: deny access
    	        current.getCookies().setStatus(401, "Access denied");
    	        current.getCookies().flush();
    	        throw new WrappedException(new CodeLocationException(SchemeResolver.prefix(script.getContent(),
    	                "restrict"), "Access denied.", script.element));
    	      }
    	    }
    }

    // Request method from the current data; when either it or httpMethod is missing, the filter is
    // skipped and the operation runs for any method.
    String method = context.currentData().getValue("data:httpmethod");
    if (script.httpMethod != null && method != null)
    {
      // Any listed method matching the request case-insensitively lets the run continue; e.g.
      // httpMethod "get,post" with request "POST" proceeds, while "DELETE" returns here with
      // nothing executed.
      String[] ms = ByteStrings.split(script.httpMethod, ",", true, false);
      boolean process = false;
      for (int i = CONST_ZERO; i < ms.length; i++)
      {
        if (StringUtils2.equalsIgnoreCase(ms[i], method))
          process = true;
      }
      if (!process)
        return;
    }

    // Fills an empty methods list from the children, joined with ", ", e.g. children with "get"
    // and "post,put" give "get, post,put".
    if (StringUtils2.isBlank(script.info.getMethods()))
    {
      String methods = "";
      for (int i = CONST_ZERO; i < script.children.size(); i++)
      {
        ScriptOperation child = (ScriptOperation) script.children.elementAt(i);
        if (child.httpMethod != null && !child.httpMethod.equals(""))
        {
          if (!methods.equals(""))
            methods += ", ";
          methods += child.httpMethod;
        }
      }

      script.info.setMethods(methods);
    }
    // A nested operation whose parent is not the connector keyword and whose operation is not "*"
    // runs only when operation equals location exactly; otherwise it returns without running, so
    // each such operation answers a single location.
    if (script.element != null
        && script.element.getParent() != null
        && !script.element.getParent().getName().equals(
          SchemeResolver.prefix(script.getContent(), "connector"))
        && !(script.operation.equals("*"))
        && !(script.location.equals(script.operation)) )
    {
      return;
    }
    // Any timeZone other than "info", including null, takes the execution path; "info" takes the
    // info response path below.
    if (context.options.timeZone == null || !context.options.timeZone.equals("info"))
    {
      try
      {
        // The cache gets the first chance to write; on a hit the method returns from inside the
        // try, so finishCache is not called but the finally clause still runs execFinally.
        if (script.cache != null)
        {
          script.cache.write5(context);
          if (script.cache.isCached())
            return;
        }
        if (script.needsExecution)
        {
          Appender appendertwo = null;
          // .rsd and .rsc locations build the request item, every other location the info item;
          // the result is appended to the _input item after the namespaces from info are added to
          // the current data.
          if (script.location != null && (script.location.endsWith(".rsd") || script.location.endsWith(".rsc")))
          {
            appendertwo = script.info.buildRequestItem(context.currentContext(), context);
          }
          else
          {
            appendertwo = script.info.buildInfoItem(context.currentContext(), context);
          }

          Appender input = context.getOrCreateItem("_input");
          Appender currentdata = context.currentData();

          int ii = CONST_ZERO;
          // Each pass increments the index after adding a namespace, so the loop stops once the
          // index leaves the range from zero to the prefix count; prefixes and URIs are read in
          // pairs by the same index.
          while (ii >= CONST_ZERO && ii < script.info.namespacePrefixes.size())
          {
            currentdata.addNamespace((String) script.info.namespacePrefixes.elementAt(ii),
                (String) script.info.namespaceUris.elementAt(ii));
            ii++;
          }

          // With resetInput set, earlier content of _input is cleared first, so only this
          // operation's item remains; otherwise the item is appended to what is already there.
          if (context.getOptions().resetInput)
          {
            input.setText((String) null);
            input.clear();
          }
          input.append(appendertwo);
        }
        // With no language the tree children run in order; a BreakException ends them quietly, and
        // any other failure goes to the catch blocks and is rethrown only when none matched.
        // Non-database exceptions are first wrapped in a DatabaseException with code "system".
        if (script.language == null)
        {
          try
          {
            script.execChildren(context);
          }
          catch (BreakException e)
          {
            // break from database execution
          }
          catch (DatabaseException e)
          {
            if (!script.processException(e, context))
              throw e;
          }
          catch (Exception e)
          {
            DatabaseException dbex = new DatabaseException("system", SqlException2
                .messageOf(e));
            if (!script.processException(dbex, context))
            {
              throw dbex;
            }
          }
        }
        else
        {
          // Operations created by the name constructor have no element, so they cannot collect
          // print children or ancestor includes and are refused here.
          if (script.element == null)
            throw new DatabaseException(script.getContent(),
                "Compiled script doesn't support language attribute.");
          // A language without a dot gets "Execute" appended to name the executor, e.g. "js"
          // becomes "jsExecute"; a dotted value is used unchanged.
          String client = script.language;
          if (script.language.indexOf('.') == -1)
            client = script.language + "Execute";

          StringBuffer code = new StringBuffer();
          // Ancestor include code comes first, then either the inline scriptCode or, when it is
          // null or empty, the evaluated text of each PrintTag child in literal mode; other child
          // kinds add nothing.
          script.appendScript(code, script.language);
          Vector children = script.element.getChildren();
          if (script.scriptCode != null && !script.scriptCode.equals(""))
          {
            code.append(script.scriptCode);
          }
          else
          {
            for (Enumeration enm = children.elements(); enm.hasMoreElements();)
            {
              TreeNode child = (TreeNode) enm.nextElement();
              if (child.data instanceof PrintTag)
              {
                PrintTag print = (PrintTag) child.data;
                print.literalMode = true;
                code.append(PrintTag.evaluateContent(print, null));
              }
            }
          }
          // The assembled code is stored under the operation's name, alongside the options' file
          // name and, when info exists, the default prefix, followed by all current data, and
          // passed to the executor.
          Appender source = new Appender();
          source.put(script.getContent(), code.toString());
          source.put("_rsbfile", context.options.fileName);
          if (script.info != null)
          {
            source.put(SchemeResolver.prefix(script.getContent(), "defaultprefix"), script.info
                .getDefaultPrefix());
          }
          source.append(context.currentData());
          context.invoke(client, null, null, null, source);
        }

        // Successful runs close the cache with a null error; failures reach the catch below, which
        // closes it with the exception.
        if (script.cache != null)
        {
          script.cache.finishCache(context, null);

        }
      }
      catch (Exception e)
      {
        // Also catches DatabaseExceptions rethrown by the catch-block handling above; they pass
        // through unchanged, while other exceptions are wrapped with the operation's name and
        // original message.
        if (script.cache != null)
          script.cache.finishCache(context, e);
        if (e instanceof DatabaseException)
          throw (DatabaseException) e;
        else
          throw new DatabaseException(script.getContent(), e.getMessage(), e);
      }
      finally
      {
        // Runs after success, failure or a cache-hit return; by Java finally rules, an exception
        // thrown here replaces one already propagating.
        script.execFinally(context);
      }
    }
    else
    {
      if (script.info != null)
      {
        script.info.writeResponse(context);
      }
      else
      {
        String syntax = context.options.charset;
        if (syntax != null && (syntax.equals("iqy") || syntax.equals("wsdl")))
        {
          OperationInfo info = new OperationInfo(script.getContent(), "rsbscript");
          info.writeResponse(context);
        }
        else
          throw new CodeLocationException(script.getContent(),
              "Info is not available for the called operation.", script.element);
      }
      // Resets the info switch so later operations using the same options take the execution path.
      context.options.timeZone = null;
    }
  }

  /**
   * Runs the writers of the element's remaining child nodes in order; catch, info, cache, finally
   * and accepted restrict nodes were removed by visit and so do not run here, while nested
   * operation nodes stay and run. Nodes with null data are skipped, and an element-less instance
   * runs nothing.
   */
  protected void execChildren (ScriptExecutionContext context) throws DatabaseException
  {
    if (this.element == null)
      return;
    Vector children = this.element.getChildren();
    for (Enumeration enm = children.elements(); enm.hasMoreElements();)
    {
      TreeNode node = (TreeNode) enm.nextElement();
      ContentWriter child = (ContentWriter) node.data;
      if (child != null)
        child.write5(context);
    }
  }

  protected void execFinally (ScriptExecutionContext context) throws DatabaseException
  {
    if (this.finallyBlock != null)
    {
      this.finallyBlock.write5(context);
    }
  }

  ////////////////////////////////////////////////////////////////////////// 
  // Execution of Error Block
  ////////////////////////////////////////////////////////////////////////// 

  protected boolean processException (DatabaseException e, ScriptExecutionContext context)
      throws DatabaseException
  {
    // Each catch block receives the error, runs, and is then asked whether it matched; the first
    // match stops the loop and returns true, while no filters or no match gives false so the
    // caller rethrows.
    boolean processed = false;
    for (int i = CONST_ZERO; i < this.filters.size(); i++)
    {
      CatchBlock block = (CatchBlock) this.filters.elementAt(i);
      block.setError(e);
      block.write5(context);
      processed = block.isMatched();
      if (processed)
        break;
    }
    return processed;
  }

  /**
   * Recurses up through ScriptOperation ancestors before appending its own include, so code is
   * ordered outermost first; e.g. a parent include "a" and a child include "b" for the same
   * language give "ab". The climb stops at the first parent that is not a ScriptOperation.
   */
  private void appendScript (StringBuffer code, String language)
  {
    if (this.element.getParent() != null)
    {
      TreeNode parent = this.element.getParent();

      if (parent.data != null && parent.data instanceof ScriptOperation)
      {
        // parent operations contribute their included code first
        ((ScriptOperation) parent.data).appendScript(code, language);
      }
    }

    if (this.attributes.get(language) != null)
      code.append((String) this.attributes.get(language));
  }

  /**
   * When this operation has no cache but wraps a sole nested operation, the lookup continues down
   * that chain; an element-less instance reports no cache.
   */
  public FeedCache getCache()
  {
    if (this.element == null)
      return null;
    Vector children = this.element.getChildren();
    if (this.cache == null && children.size() == CONST_ONE
        && ((TreeNode) children.elementAt(CONST_ZERO)).data instanceof ScriptOperation)
    {
      return ((ScriptOperation) ((TreeNode) children.elementAt(CONST_ZERO)).data).getCache();
    }
    return this.cache;
  }

  /**
   * Follows the same single-child chain as getCache when info is absent, then rebuilds the methods
   * list from nested operations and registers each child's method with its element in info. Each
   * call repeats this, so it updates info as well as returning it.
   */
  public OperationInfo getInfo ()
  {
    if (this.element != null)
    {
      Vector children = this.element.getChildren();
      if (this.info == null && children.size() == CONST_ONE
          && ((TreeNode) children.elementAt(CONST_ZERO)).data instanceof ScriptOperation)
      {
        return ((ScriptOperation) ((TreeNode) children.elementAt(CONST_ZERO)).data).getInfo();
      }
      else if (this.info == null)
        return this.info;

      String methods = "";
      for (int i = CONST_ZERO; i < this.children.size(); i++)
      {
        ScriptOperation child = (ScriptOperation) this.children.elementAt(i);
        if (child.httpMethod != null && !child.httpMethod.equals(""))
        {
          if (!methods.equals(""))
            methods += ", ";
          methods += child.httpMethod;
          this.info.registerOperation(child.httpMethod, child.element);
        }
      }
      this.info.setMethods(methods);
    }
    return this.info;
  }
  
  public String getLocation()
  {
    return this.location;
  }

  /**
   * Sorts one child node by its data type. Catch, info, cache and finally blocks move out of the
   * tree into fields, and info, cache and finally may each appear only once, a repeat throwing
   * CodeLocationException. Restrict directives leave the tree only if add_directive accepts them;
   * nested operations and includes stay.
   */
  @Override
  public void visit (TreeNode child) throws CodeLocationException
  {
    if (child.data instanceof CatchBlock)
    {
      this.element.removeChild(child);
      this.filters.addElement(child.data);
    }
    else if (child.data instanceof InfoElement)
    {
      if (this.info != null)
      {
        throw new CodeLocationException(this.getContent(), SchemeResolver.prefix(this
            .getContent(), "info")
            + " can not be repeated within a " + this.getContent() + " section.", this.element);
      }
      this.info = ((InfoElement) child.data).getBody();
      // A non-empty restrictUser or restrictRole on the info block becomes one more restrict
      // directive, carrying the source path known at this moment.
      if (this.info != null && (!Utils.isNullOrEmpty(this.info.restrictUser) || 
    		  							 !Utils.isNullOrEmpty(this.info.restrictRole)))
      {
    	this.add_directive(new RestrictKeyword(this.info.restrictUser, this.info.restrictRole, this.getSourcePath()));
      }
      this.element.removeChild(child);
    }
    else if (child.data instanceof ScriptOperation)
    {
      ScriptOperation script = (ScriptOperation) child.data;
      this.children.addElement(script);
    }
    else if (child.data instanceof FeedCache)
    {
      if (this.cache != null)
      {
        throw new CodeLocationException(this.getContent(), SchemeResolver.prefix(this
            .getContent(), "cache")
            + " can not be repeated within a " + this.getContent() + " section.", this.element);
      }
      this.cache = (FeedCache) child.data;
      this.element.removeChild(child);
    }
    else if (child.data instanceof RestrictKeyword)
    {
        if(this.add_directive((RestrictKeyword) child.data))
        {
            this.element.removeChild(child);
        }
    }
    else if (child.data instanceof FinallyBlock)
    {
      if (this.finallyBlock != null)
      {
        throw new CodeLocationException(this.getContent(), SchemeResolver.prefix(this
            .getContent(), "finally")
            + " can not be repeated within a " + this.getContent() + " section.", this.element);
      }
      this.finallyBlock = (FinallyBlock) child.data;
      this.element.removeChild(child);
    }
    else if (child.data instanceof IncludeDirective)
    {
      IncludeDirective include = (IncludeDirective) child.data;
      String language = include.getLanguage();
      // Includes without a language or without content are ignored; repeated includes for one
      // language are concatenated in visit order.
      if (language != null)
      {
        String script = include.getContent3();
        if (script != null)
        {
          if (this.attributes.containsKey(language))
            this.attributes.put(language, ((String) this.attributes.get(language)) + script);
          else
            this.attributes.put(language, script);
        }
      }
    }
  }

  /**
   * A sole ScriptOperation child takes over when info is absent; a cache, catch or finally block
   * on this element does not prevent delegation.
   */
  private ScriptOperation getDelegate ()
  {
    Vector children = this.element.getChildren();
    if (this.info == null && children.size() == CONST_ONE
        && ((TreeNode) children.elementAt(CONST_ZERO)).data instanceof ScriptOperation)
      return (ScriptOperation) ((TreeNode) children.elementAt(CONST_ZERO)).data;
    return null;
  }

  ////////////////////////////////////////////////////////////////////////// 
  // Compiler Methods
  ////////////////////////////////////////////////////////////////////////// 

  @Override
  public String getContent ()
  {
    return this.name;
  }

  /**
   * Constructor for operations without an element; its argument order matches the super call
   * emitted by writeConstructor: name, httpMethod, language, scriptCode, operation.
   */
  public ScriptOperation (String name, String httpMethod, String language,
      String scriptCode, String operationxx)
  {
    super();
    this.name = name;
    this.httpMethod = httpMethod;
    this.language = language;
    this.scriptCode = scriptCode;
    this.operation = operationxx;
  }

  /**
   * Sets info directly, without the once-only check visit applies.
   */
  public void setInfo2 (OperationInfo info)
  {
    this.info = info;
  }

  public void setCache2 (FeedCache cache)
  {
    this.cache = cache;
  }
  
  /*
   * Dispatches code generation to the matching target writer.
   */
  @Override
  public void writeItem(CodeWriter writer) throws DatabaseException
  {
    // Each builder type has its own writer; any other writer is told the keyword is unsupported,
    // with the operation's name.
    if(writer instanceof CodeBuilder)
      writeRootCode((CodeBuilder)writer);
    else if(writer instanceof AspxCodeBuilder)
      writeCSharpCode((AspxCodeBuilder)writer);
    else if(writer instanceof JspCodeBuilder)
      writeJavaCode((JspCodeBuilder)writer);
    else
      writer.unsupported(getContent());
  }
  
    /*
     * Writes the root keyword code.
     */
  private void writeRootCode (CodeBuilder code) throws DatabaseException
  {
    // Emits a declaration of an RSBRootKeyWord variable built from the five constructor fields,
    // followed by setup calls and a final Exec call with the builder's context.
    ScriptOperation delegate = getDelegate();
    if (delegate != null)
    {
      delegate.writeRootCode(code);
      return;
    }

    code.appendComment(getContent()).newLine();
    String variable = code.declareVariable("RSBRootKeyWord", new Object[]{
        getContent(), this.httpMethod,
        this.language, this.scriptCode,
        this.operation });
    // With no child nodes, catch blocks or finally block the declaration ends with three null
    // markers; otherwise the exec, processException and execFinally methods are written inside a
    // body in that order, each writing its own null marker when it has nothing to emit.
    if (this.element.getChildren().size() <= CONST_ZERO && this.filters.size() <= CONST_ZERO
        && this.finallyBlock == null)
    {
      code.truncate(CONST_ONE).append2("/*#, null, null, null#*/)");
    }
    else
    {
      code.truncate(CONST_ONE).append2("/*@*/) {/*@*/").newLine().indent();
      this.writeExecMethod(code, true);
      this.writeProcessException(code, true);
      this.writeExecFinally(code, true);
      code.outdent().append2("/*@*/}/*@*//*#)#*/");
    }
    code.endStatement();

    // The file and working directory come from the generated code's own getters when it runs.
    code.append2(variable).append2(".setFileBeingParsed(getFileBeingParsed())").endStatement();
    code.append2(variable).append2(".setWorkingDirectory(getWorkingDirectory())")
        .endStatement();

    // getInfo refreshes the methods list before writeInfo serializes it.
    if (getInfo() != null)
    {
      this.writeInfo(code, variable);
    }
    if (this.cache != null)
    {
      this.writeCache(code, variable);
    }
    if (this.allowDirectives.size() > CONST_ZERO)
    {
        this.writeDirectives(code, variable);
    }

    code.appendFormatted("RSBRootKeyWord.Exec({0}, {1})", new String[]{ variable,
            code.getContext() }).endStatement();
  }
    /*
     * Writes ASPX code
     */
    private void writeCSharpCode (AspxCodeBuilder code) throws DatabaseException
    {
        // Wraps the exec call in a request-method test; e.g. httpMethod "get,post" emits if
        // (Request.HttpMethod.Equals("GET", …) || Request.HttpMethod.Equals("POST", …)) { with
        // each alternative on a new line.
        if (!StringUtils2.isBlank(httpMethod))
        {
          String[] methods = httpMethod.split(",");
          if (methods != null && methods.length > CONST_ZERO)
          {
            code.append2("if (");
            for (int i = CONST_ZERO; i < methods.length; i++)
            {
              if (i > CONST_ZERO)
                code.newLine().append2(" || ");
              code.append2("Request.HttpMethod.Equals(\"" + methods[i].toUpperCase()
                  + "\", StringComparison.InvariantCultureIgnoreCase)");
            }
            code.append2(") {").newLine().indent();
          }
        }
        writeCSharpExec(code,true);
        // Closes the brace under the same test that opened it.
        if (!StringUtils2.isBlank(httpMethod))
          code.outdent().append2("}").newLine();
    }
    /*
     * Writes JAVACODE
     */
    private void writeJavaCode (JspCodeBuilder code) throws DatabaseException
    {
        // Same as the C# variant, but the test uses request.getMethod().equalsIgnoreCase with the
        // uppercased names.
        if (!StringUtils2.isBlank(httpMethod))
        {
          String[] methods = httpMethod.split(",");
          if (methods != null && methods.length > CONST_ZERO)
          {
            code.append2("if (");
            for (int i = CONST_ZERO; i < methods.length; i++)
            {
              if (i > CONST_ZERO)
                code.newLine().append2(" || ");
              code.append2("request.getMethod().equalsIgnoreCase(\"" + methods[i].toUpperCase()
                  + "\")");
            }
            code.append2(") {").newLine().indent();
          }
        }
        writeJavaExec(code,true);
        if (!StringUtils2.isBlank(httpMethod))
          code.outdent().append2("}").newLine();
    }
    /*
     * Writes the constructor of the compiled class
     */
    public void writeConstructor (CodeBuilder code, String className)
      throws DatabaseException
    {
      // Emits a no-argument constructor for className that passes the five fields to super, then
      // attaches info, cache and directives to this.
      ScriptOperation delegate = getDelegate();
      if (delegate != null)
      {
          delegate.writeConstructor(code, className);
        return;
      }
  
      code.appendFormatted("public /*@*/{0}/*@*//*#{0}#*/() throws RSBException ",
          new String[]{ className }).append2("{").newLine().indent();
      code.newInstance("super", this.getContent(), this.httpMethod, this.language, this.scriptCode,
          this.operation).endStatement();
  
      if (this.getInfo() != null)
      {
        this.writeInfo(code, "this");
      }
      if (this.cache != null)
      {
        this.writeCache(code, "this");
      }
      if (this.allowDirectives.size() > CONST_ZERO)
      {
          this.writeDirectives(code, "this");
      }
  
      code.outdent().append2("}").newLine().newLine();
    }
    
    /**
     * Emits only the info registration calls, through the delegate when there is one.
     */
    public void writeCSharpBody (AspxCodeBuilder code, String className)
      throws DatabaseException
    {
      ScriptOperation delegate = getDelegate();
      if (delegate != null)
      {
        delegate.writeCSharpBody(code, className);
        return;
      }
  
      this.writeCSharpInfo(code, className);
    }
    
    public void writeJavaBody (JspCodeBuilder code, String className)
      throws DatabaseException
    {
      ScriptOperation delegate = getDelegate();
      if (delegate != null)
      {
        delegate.writeJavaBody(code, className);
        return;
      }
  
      this.writeJavaInfo(code,className);
    }
  
    /**
     * Emits an exec method only when the element has children; isDelegate chooses between the
     * inline delegate form, which declares and later releases its own context variable, and an
     * override. With no children, a delegate slot still gets its null marker.
     */
    public void writeExecMethod (CodeBuilder code, boolean isDelegate)
      throws DatabaseException
    {
      ScriptOperation delegate = getDelegate();
      if (delegate != null)
      {
        delegate.writeExecMethod(code, isDelegate);
        return;
      }
  
      Vector items = this.element.getChildren();
      if (items.size() > CONST_ZERO)
      {
        if (isDelegate)
          code.append2("/*#, delegate#*//*@*/");
        else
          code.append2("/*#override#*/").newLine();
  
        code.append2("protected void exec");
        if (isDelegate)
        {
          code.append2("/*@*/");
          code.declareContext();
        }
        code.append2("(RSBIntContext ");
        code.appendContext().append2(") throws RSBException {").newLine().indent();
        if (!isDelegate) {
          // Only the override form gets the CSRF guard; it is on by default when info exists,
          // where PreventCSRF defaults to "true", and off when there is no info.
          String preventCSRF = (info != null ? info.getCompileOptionOr("PreventCSRF", "true") : "false");
          if (preventCSRF.equalsIgnoreCase("true")) 
          {
        	  	// The generated guard checks only the outermost script, where executingScript has
        	  	// at most one entry: when checkIsCSRF flags the referer against the host it sets
        	  	// 403 and returns before any child code runs.
        	  	code.append2("RSBHttpContext context = WebHttpContext.current();\n" +
        	  				 "    if (context != null && ctx.eitem.executingScript.size() <= 1) {\n" +
        	  				 "      RSBHttpRequest request = context.getRequest();\n" +
        	  				 "      if (request != null) {\n" +
        	  				 "        if (checkIsCSRF(request.getHeaderValue(\"referer\"), request.getHeaderValue(\"host\"))) {\n" +
        	  				 "          RSBHttpResponse response = context.getResponse();\n" +
        	  				 "          if (response != null) {\n" +
                             "            response.setStatusCode(403);\n" +
        	  				 "          }\n" +
        	  				 "          return;\n" +
        	  				 "        }\n" +
        	  				 "      }\n" +
        	  				 "    }");
        	  	code.newLine();
          }
        }
        // Each child node writes its own code in tree order; nodes with null data are skipped.
        for (Enumeration enm = items.elements(); enm.hasMoreElements();)
          {
            TreeNode file = (TreeNode) enm.nextElement();
            ContentWriter itemtwo = (ContentWriter) file.data;
            if (itemtwo != null)
              itemtwo.writeItem(code);
          }
        code.outdent().append2("}").newLine().newLine();
  
        if (isDelegate)
          code.releaseContext();
      }
      else if (isDelegate)
        code.append2("/*#, null#*/");
    }
    /*
     * Writes C# exec method
     */
    public void writeCSharpExec (AspxCodeBuilder code, boolean isDelegate)
        throws DatabaseException
      {
        ScriptOperation delegate = getDelegate();
        if (delegate != null)
        {
            delegate.writeCSharpExec(code, isDelegate);

          return;
        }
        
        // Outside delegate mode the children are wrapped in an Execute call keyed by the
        // location's file name, with a new context variable that is released after the children
        // are written.
        if (!isDelegate)
        {
          code.append2(code.getContext()).append2(".Execute(\"" + Utils.getFileName(this.location) + "\", delegate(RSBContext ") //$NON-NLS-1$ //$NON-NLS-2$
              .append2(code.declareContext()).append2(") {").newLine().indent(); //$NON-NLS-1$
        }
  
        for (Enumeration enm = this.element.getChildren().elements(); enm.hasMoreElements();)
        {
          TreeNode file = (TreeNode) enm.nextElement();
          ContentWriter item = (ContentWriter) file.data;
          if (item != null)
            item.writeItem(code);
        }
        if (!isDelegate)
        {
          code.releaseContext();
          code.outdent().append2("})").endStatement(); //$NON-NLS-1$
        }
      }   
    /*
     * Writes JAVA exec method
     */
    public void writeJavaExec (JspCodeBuilder code, boolean isDelegate)
          throws DatabaseException
        {
          ScriptOperation delegate = getDelegate();
          if (delegate != null)
          {
              delegate.writeJavaExec(code, isDelegate);

            return;
          }
          
          // Outside delegate mode the children go inside an anonymous RSBCallback passed to
          // execute, so two levels are closed afterwards: the callback method and the call.
          if (!isDelegate)
          {
            code.append2(code.getContext()).append2(".execute(\"" + Utils.getFileName(this.location) + "\", new RSBCallback() {").newLine().indent(); //$NON-NLS-1$
            code.append2("public void callback(RSBContext ").append2(code.declareContext()).append2(") throws Exception {").newLine().indent(); //$NON-NLS-1$
          }
    
          for (Enumeration enm = this.element.getChildren().elements(); enm.hasMoreElements();)
          {
            TreeNode file = (TreeNode) enm.nextElement();
            ContentWriter item = (ContentWriter) file.data;
            if (item != null)
              item.writeItem(code);
          }
          if (!isDelegate)
          {
            code.releaseContext();
            code.outdent().append2("}").newLine();
            code.outdent().append2("})").endStatement(); //$NON-NLS-1$
          }
        }
    /*
     * Generic exception processing method.
     */  
    public void writeProcessException (CodeBuilder code, boolean isDelegate) throws DatabaseException
    {
      ScriptOperation delegate = getDelegate();
      if (delegate != null)
      {
          delegate.writeProcessException(code, isDelegate);
        return;
      }
  
      // Emitted only when catch blocks exist; the generated method declares exr and caughtEx, lets
      // each catch block write its code between the OFFICE365 markers, and returns caughtEx.
      if (this.filters.size() > CONST_ZERO)
      {
        if (isDelegate)
          code.append2("/*#, delegate#*//*@*/");
        else
          code.append2("/*#override#*/").newLine();
  
        code.append2("protected boolean processException");
        if (isDelegate)
        {
          code.append2("/*@*/");
          code.declareContext();
        }
        code.append2("(RSBException "
            + code.declareVariable("exr") + ", RSBIntContext ");
        code.appendContext().append2(") throws RSBException {").newLine().indent();
        code.append2("boolean ").append2(code.declareVariable("caughtEx")).append2(
            " = false").endStatement();
        code.append2("/*##if !OFFICE365#*/").newLine();
        
        for (int i = CONST_ZERO; i < this.filters.size(); i++)
        {
          CatchBlock block = (CatchBlock) this.filters.elementAt(i);
          block.writeItem(code);
        }
        
        code.append2("/*##endif#*/").newLine();
        
        code.append2("return caughtEx").endStatement();
        code.outdent().append2("}").newLine().newLine();
  
        // Variables are released in reverse order of declaration, and the context last, only in
        // delegate mode where it was declared.
        code.releaseVariable("caughtEx");
        code.releaseVariable("exr");
        if (isDelegate)
          code.releaseContext();
      }
      else if (isDelegate)
        code.append2("/*#, null#*/");
    }
    
    
    public void writeExecFinally (CodeBuilder code, boolean isDelegate)
      throws DatabaseException
    {
      ScriptOperation delegate = getDelegate();
      if (delegate != null)
      {
          delegate.writeExecFinally(code, isDelegate);
        return;
      }
  
      // Emitted only when a finally block exists, with the same delegate and override forms as
      // writeExecMethod.
      if (this.finallyBlock != null)
      {
        if (isDelegate)
          code.append2("/*#, delegate#*//*@*/");
        else
          code.append2("/*#override#*/").newLine();
  
        code.append2("protected void execFinally");
        if (isDelegate)
        {
          code.append2("/*@*/");
          code.declareContext();
        }
        code.append2("(RSBIntContext ");
        code.appendContext().append2(") throws RSBException {").newLine().indent();
        this.finallyBlock.writeItem(code);
        code.outdent().append2("}").newLine().newLine();
  
        if (isDelegate)
          code.releaseContext();
      }
      else if (isDelegate)
        code.append2("/*#, null#*/");
    }

  private void writeCache (CodeBuilder code, String variable) throws DatabaseException
  {
    if (this.cache != null)
    {
      // The cache keyword's evaluated expression becomes the argument of setCache.
      code.appendFormatted("{0}.setCache({1})", new String[]{ variable,
          this.cache.evaluateKeyWord(code) }).endStatement();
    }
  }

  private void writeDirectives (CodeBuilder code, String variable) throws DatabaseException
  {
    // One addAllowDirective call per directive, in the order they were added.
    for (Enumeration enm = this.allowDirectives.elements(); enm.hasMoreElements();)
    {
      RestrictKeyword impl = (RestrictKeyword) enm.nextElement();
      code.appendFormatted("{0}.addAllowDirective({1})", new String[]{ variable,
          impl.emitInitCode(code) }).endStatement();
    }
  }

  /**
   * Emits an RSBInfoImpl built from the info's item key and operation, loads it from the info's
   * full XML, sets its methods and attaches it to the target variable; the getInfo call refreshes
   * methods first.
   */
  private void writeInfo (CodeBuilder code, String variable) throws DatabaseException
  {
    if (getInfo() != null)
    {
      String variableinfo = code.declareVariable("RSBInfoImpl", new Object[]{
          this.info.getItemKey(),
          this.info.getOperation() });
      code.endStatement();
      code.append2(variableinfo).append2(".setDefaultValidate(true)")
          .endStatement();
      code.append2(variableinfo).append2(".deserializeFromString(").appendQuoted(this.info.toFullXml())
          .append2(")").endStatement();
      code.append2(variableinfo).append2(".setMethods(").appendQuoted(this.info.getMethods())
          .append2(")").endStatement();

      code.appendFormatted("{0}.setInfo({1})", new String[]{ variable,
          variableinfo }).endStatement();
    }
  }
  
  private void writeCSharpInfo (AspxCodeBuilder code, String className) throws DatabaseException
  {
    if (getInfo() != null)
    {
      // The suffix after the last dot picks the kind: "Orders.rsb" gives type "rsb" and className
      // "Orders", "Orders" keeps type "rsd", and "Orders." keeps "rsd" with className "Orders".
      // Any other suffix throws DatabaseException.
      String type = "rsd";
      int pos = className.lastIndexOf('.');
      if (pos > -1)
      {
        if (className.length() > pos + 1)
          type = className.substring(pos + 1);
        className = className.substring(0, pos);
      }
      // rsd emits SetTableInfo and rsb emits SetSpInfo, each with the same seven values in the
      // same order.
      if (Utils.equalsIgnoreCaseText(type, "rsd"))
      {
        code.append2(code.getContext()).append2(".SetTableInfo(\"").append2(className).append2("\", \"")
            .append2(this.info.title).append2("\", \"").append2(this.info.connection).append2("\", \"")
            .append2(this.info.methods).append2("\", \"").append2(this.info.restrictUser).append2("\", \"")
            .append2(this.info.restrictRole).append2("\", \"").append2(this.info.description).append2("\")")
            .endStatement();
      }
      else if (Utils.equalsIgnoreCaseText(type, "rsb"))
      {
        code.append2(code.getContext()).append2(".SetSpInfo(\"").append2(className).append2("\", \"")
          .append2(this.info.title).append2("\", \"").append2(this.info.connection).append2("\", \"")
          .append2(this.info.methods).append2("\", \"").append2(this.info.restrictUser).append2("\", \"")
          .append2(this.info.restrictRole).append2("\", \"").append2(this.info.description).append2("\")")
          .endStatement();
      }
      else{
        throw new DatabaseException("compileInfo", "Unsupported type [" + type + "]."); //$NON-NLS-1$ //$NON-NLS-2$
      }
      
      
      // One SetColumnInfo per attribute with a non-empty name: the alias falls back to the name,
      // key and required are written as lowercase booleans, and columnSize is parsed with zero as
      // the fallback.
      for (int i = CONST_ZERO; i < this.info.attributes.size(); i++)
      {
        AttributeInfo attribute = (AttributeInfo) this.info.attributes.get(i);
        if (attribute != null && !Utils.isNullOrEmpty(attribute.name))
          code.append2(code.getContext()).append2(".SetColumnInfo(\"").append2(className).append2("\", \"")
              .append2(attribute.name).append2("\", \"").append2(
                  Utils.isNullOrEmpty(attribute.alias) ? attribute.name : attribute.alias).append2("\", ")
              .append2(("" + attribute.key).toLowerCase()).append2(", \"").append2(attribute.dataType)
              .append2("\", ").append2(("" + StringUtils2.toInt(attribute.columnSize, CONST_ZERO))).append2(", ").
              		append2(("" + attribute.required).toLowerCase()).append2(", \"").append2(attribute.description).append2("\")")
              .endStatement();
      }
      // Inputs and outputs each emit only name, type and description; nameless entries are
      // skipped.
      for (int j = CONST_ZERO; j < this.info.inputs.size(); j++)
      {
        AttributeInfo attribute = (AttributeInfo) this.info.inputs.get(j);
        if (attribute != null && !Utils.isNullOrEmpty(attribute.name))
          code.append2(code.getContext()).append2(".SetInputInfo(\"").append2(className).append2("\", \"")
              .append2(attribute.name).append2("\", \"").append2(attribute.dataType).append2("\", \"")
              .append2(attribute.description).append2("\")").endStatement();
      }
      for (int k = CONST_ZERO; k < this.info.outputs.size(); k++)
      {
        AttributeInfo attribute = (AttributeInfo) this.info.outputs.get(k);
        if (attribute != null && !Utils.isNullOrEmpty(attribute.name))
          code.append2(code.getContext()).append2(".SetOutputInfo(\"").append2(className).append2("\", \"")
              .append2(attribute.name).append2("\", \"").append2(attribute.dataType).append2("\", \"")
              .append2(attribute.description).append2("\")").endStatement();
      }
    }
  }
  
  
  /**
   * Mirrors writeCSharpInfo call for call, using setTableInfo, setSpInfo, setColumnInfo,
   * setInputInfo and setOutputInfo for the Java target.
   */
  private void writeJavaInfo (JspCodeBuilder code, String className) throws DatabaseException
  {
    if (getInfo() != null)
    {
      String type = "rsd";
      int pos = className.lastIndexOf('.');
      if (pos > -1)
      {
        if (className.length() > pos + 1)
          type = className.substring(pos + 1);
        className = className.substring(0, pos);
      }
      if (Utils.equalsIgnoreCaseText(type, "rsd"))
      {
        code.append2(code.getContext()).append2(".setTableInfo(\"").append2(className).append2("\", \"")
            .append2(this.info.title).append2("\", \"").append2(this.info.connection).append2("\", \"")
            .append2(this.info.methods).append2("\", \"").append2(this.info.restrictUser).append2("\", \"")
            .append2(this.info.restrictRole).append2("\", \"").append2(this.info.description).append2("\")")
            .endStatement();
      }
      else if (Utils.equalsIgnoreCaseText(type, "rsb"))
      {
        code.append2(code.getContext()).append2(".setSpInfo(\"").append2(className).append2("\", \"")
          .append2(this.info.title).append2("\", \"").append2(this.info.connection).append2("\", \"")
          .append2(this.info.methods).append2("\", \"").append2(this.info.restrictUser).append2("\", \"")
          .append2(this.info.restrictRole).append2("\", \"").append2(this.info.description).append2("\")")
          .endStatement();
      }
      else{
        throw new DatabaseException("compileInfo", "Unsupported type [" + type + "]."); //$NON-NLS-1$ //$NON-NLS-2$
      }
      
      
      for (int i = CONST_ZERO; i < this.info.attributes.size(); i++)
      {
        AttributeInfo attribute = (AttributeInfo) this.info.attributes.get(i);
        if (attribute != null && !Utils.isNullOrEmpty(attribute.name))
          code.append2(code.getContext()).append2(".setColumnInfo(\"").append2(className).append2("\", \"")
              .append2(attribute.name).append2("\", \"").append2(
                  Utils.isNullOrEmpty(attribute.alias) ? attribute.name : attribute.alias).append2("\", ")
              .append2(("" + attribute.key).toLowerCase()).append2(", \"").append2(attribute.dataType)
              .append2("\", ").append2(("" + StringUtils2.toInt(attribute.columnSize, CONST_ZERO))).append2(", ")
              .append2(("" + attribute.required).toLowerCase()).append2(", \"").append2(attribute.description).append2("\")")
              .endStatement();
      }
      for (int j = CONST_ZERO; j < this.info.inputs.size(); j++)
      {
        AttributeInfo attribute = (AttributeInfo) this.info.inputs.get(j);
        if (attribute != null && !Utils.isNullOrEmpty(attribute.name))
          code.append2(code.getContext()).append2(".setInputInfo(\"").append2(className).append2("\", \"")
              .append2(attribute.name).append2("\", \"").append2(attribute.dataType).append2("\", \"")
              .append2(attribute.description).append2("\")").endStatement();
      }
      for (int k = CONST_ZERO; k < this.info.outputs.size(); k++)
      {
        AttributeInfo attribute = (AttributeInfo) this.info.outputs.get(k);
        if (attribute != null && !Utils.isNullOrEmpty(attribute.name))
          code.append2(code.getContext()).append2(".setOutputInfo(\"").append2(className).append2("\", \"")
              .append2(attribute.name).append2("\", \"").append2(attribute.dataType).append2("\", \"")
              .append2(attribute.description).append2("\")").endStatement();
      }
    }
  }

  public void setTag (String tagName)
  {
    this.tag = tagName;
  }

  public String getTag ()
  {
    return this.tag;
  }
  /**
   * returns path
   * @return the source file path
   */
  public String getSourcePath()
  {
    return this.location;
  }

  /**
   * Propagates the new location to the cache and to each directive already collected; directives
   * added after this call keep the path given to their own constructor.
   */
  public void setLocation (String location)
  {
    this.location = location;
    if(this.cache != null)
      this.cache.setSourceFile(location);
    if(this.allowDirectives != null)//set on any sub statements
    {
        for(int idx = 0; idx < this.allowDirectives.size();idx++)
        {
            ((RestrictKeyword)this.allowDirectives.get(idx)).setFilePath(location);
        }
    }
  }

  protected boolean matchesName(String source, String resource)
  {
      // Returns the result of Utils.isOriginMismatch for the same two arguments, unchanged.
      return Utils.isOriginMismatch(source, resource);
      
  }
    
}
