/*
 * Implements a restrict script keyword that guards a whole script (root scope) or only its child
 * elements (nested scope). isAuthorized filters by HTTP method and then tries user names, roles
 * and auth tokens. After those it falls back to the configured authorization and authentication
 * handler scripts. At root scope, a refusal also sets a challenge header and a 401 or 403 status.
 * write5 runs the children or the else branch captured by visit. writeItem and compileInit emit
 * code that rebuilds the same check and calls isAuthorized.
 */
package WelveVex;

import java.util.Enumeration;
import java.util.Vector;

public class RestrictKeyword implements ContentWriter, ElementVisitor {

	public static final int SCOPE_ROOT   	= 0;
	public static final int SCOPE_NESTED 	= 1;
	
  static final SchemeResolver RESTRICT_KEYWORD = new SchemeResolver("restrict", "rsb:restrict", "api:restrict", "arc:restrict");
  private String keyword = null;
	
	/**
	 * This is false only when the visibility attribute is local.
	 */
	public boolean visible = true; 

	/**
	 * Stays root unless the constructor finds child elements.
	 */
	public int scope = SCOPE_ROOT;
	private TreeNode parseNode;
	/**
	 * Set only by visit, from an else element found among the children.
	 */
	private ContentWriter elseBranch;
	
  private FormatStringParser roleAttr = null; 
  private FormatStringParser userAttr = null; 
  private FormatStringParser authTokenAttr = null;
  private FormatStringParser authSchemeAttr = null; 
  private FormatStringParser methodAttr = null; 

  /**
   * Filled from the name and options columns of the last handler result row read by isAuthorized;
   * empty until then.
   */
  private String authorizedUser = "";
  private String authorizedGroup = "";
  private String filePath = null;  
	
	
  public RestrictKeyword(TreeNode node) throws CodeLocationException {

	this.parseNode = node;
    this.keyword   = RESTRICT_KEYWORD.buildName(node);
		
	this.filePath = this.parseNode.descriptor.info;
		
    elseBranch = null;
		
    Vector children = this.parseNode.getChildren();
		
    // Any child element makes this a nested block.
    if(children != null && children.size() > 0) {
		  scope = SCOPE_NESTED;
	  }

    if(scope == SCOPE_ROOT) {
      // A root restrict must sit directly under the script operation; otherwise construction fails
      // with the node's location.
      KeywordElementFactory.validate(node.getParent());			
      if(!(node.getParent().data instanceof ScriptOperation)) {
			  String s = getContent() + " can only appear at the top of the script.";
				throw new CodeLocationException(getContent(), s, node);
			}			
		}
		
		int count = 0;
		
		for(Enumeration e = node.filters.elements(); e.hasMoreElements();)
		{
			XmlAttribute2 attr = (XmlAttribute2) e.nextElement();
			String name = attr.getName();
			String value = attr.getValue();
			
			// Any attribute name starting with user, in any case, is taken as the user list; the
			// other names must match exactly, ignoring case.
			if(name.toLowerCase().startsWith("user"))
			{
				this.userAttr = new FormatStringParser(value, this.parseNode);
			}else if(name.equalsIgnoreCase("role"))
			{
				this.roleAttr = new FormatStringParser(value, this.parseNode);
			}
			else if(name.equalsIgnoreCase("authtoken"))
			{
				this.authTokenAttr = new FormatStringParser(value, this.parseNode);
			}
			else if(name.equalsIgnoreCase("visibility"))
			{
				visible = !value.equalsIgnoreCase("local");
			}
			else if(name.equalsIgnoreCase("authscheme"))
			{
				authSchemeAttr = new FormatStringParser(value, this.parseNode);
			}
			else if(name.equalsIgnoreCase("method"))
			{
				methodAttr = new FormatStringParser(value, this.parseNode);
			}
			else
			{
				// Unrecognised attributes are rejected rather than ignored.
				throw new CodeLocationException(getContent(), "Unknown attribute " + name + ".", node);
			}
			count++;
		}
	}
	
	/**
	 * Builds a root-scope check from plain user and role values, with no parse node or keyword; a
	 * null or empty value leaves that check off.
	 */
	public RestrictKeyword(String user, String role, String filePath) throws CodeLocationException
	{
		if(!TextUtil.isNullOrEmpty(user))
		{
			this.userAttr = new FormatStringParser(user, null);
		}
		
		if(!TextUtil.isNullOrEmpty(role))
		{
			this.roleAttr = new FormatStringParser(role, null);
		}
		
		this.filePath = filePath;
	}
  
  @Override
  public void write5(ScriptExecutionContext fconn) throws DatabaseException {
	  // Only nested blocks act here; a root restrict does nothing when written.
	  if(scope == SCOPE_NESTED) {
		  if(isAuthorized(fconn)) {
			  for(Enumeration e = parseNode.getChildren().elements(); e.hasMoreElements();) {
				  // Each child node's data is run as a content writer, and nodes without data are
				  // skipped.
				  ContentWriter kw = (ContentWriter) ((TreeNode) e.nextElement()).data;
					if(kw != null) {
						kw.write5(fconn);
					}
				}
				
			} else {
				if(elseBranch != null) {
				  elseBranch.write5(fconn);
				}
			}
		} 
	}

/**
 * The method filter can refuse outright. Otherwise the user list, roles, auth tokens and then the
 * handler scripts are tried in turn, each only while access is still refused. Handler rows set
 * authorizedUser and authorizedGroup, and success stores the default user.
 */
public boolean isAuthorized(ScriptExecutionContext fconn) throws DatabaseException
{
	SessionContext2 requestSlot = SessionContextHolder.get();
    // With no session in the holder, the method comes from the script's data:httpmethod item.
    String method = requestSlot == null ? fconn.getDataItem().getStringValue("data:httpmethod") : requestSlot.getOptions().getHttpMethod(); 
	String methodRestrict = this.methodAttr == null ? null : methodAttr.evaluate(fconn);
	
	if(methodRestrict != null)
	{
		boolean methodValid = false;
		// An entry of * or any entry matching the method, ignoring case, lets the request through;
		// an empty list matches nothing.
		String[] methods = StringUtil2.splitValues(methodRestrict, true, new char[]{}, true, true);
		
		if(methods != null && methods.length > 0)
		{
			for(int i=0;methodValid == false && i < methods.length;i++)
			{
				methodValid = StringUtil2.equalsText("*", methods[i]) || StringUtil2.matchesIgnoreCase(method, methods[i]);
			}
		}
		
		if(methodValid == false)
		{
			// A method mismatch returns at once, skipping the handlers and the status and header
			// updates.
			return false;
		}
	}
	
	boolean isAuthorized = false;
	String user = this.userAttr == null ? null : userAttr.evaluate(fconn);
    String role = this.roleAttr == null ? null : roleAttr.evaluate(fconn);
	
	String[] roles = splitList(role);
	String[] authTokens = this.authTokenAttr == null ? null : StringUtil2.splitValues(authTokenAttr.evaluate(fconn), true, new char[]{}, true, true);
	
	String currentUser = null;
	String realm = null;
	boolean realmFromPath = false;
	
	// currentUser stays null without a session, which turns off the user and role checks below.
	if(requestSlot != null)
	{
		currentUser = requestSlot.getUserName();
		// The realm is sought in order: three session attributes, the @realm parameter, then an @
		// segment of the path, with the locale option as the last fallback.
		realm = requestSlot.getOptions().findAttribute(AuthFields.ATTR_PRIMARY);
		
		if(realm == null)
		{
			realm = requestSlot.getOptions().findAttribute(AuthFields.ATTR_SECONDARY);
		}
		
		if(realm == null)
		{
			realm = requestSlot.getOptions().findAttribute(AuthFields.ATTR_TERTIARY);
		}
		
		if(realm == null)
		{
			realm = requestSlot.getOptions().findParameter("@" + AuthFields.REALM);
			// realmFromPath records whether the parameter name appears in the raw path after its
			// first character.
			realmFromPath = requestSlot.getOptions().getRawPath().indexOf("@" + AuthFields.REALM) > 0;
		}
		
		if(realm == null)
		{
			realm = extractRealm(requestSlot);
			if(realm != null)
			{
				realmFromPath = true;
			}
		}
	}
	
	if(realm == null)
	{
		realm = fconn.options.locale;
	}
	
	if(user != null && !TextUtil.isNullOrEmpty(currentUser)) 
	{
		// The user check needs both a user attribute and a logged-in user name.
		isAuthorized = StringUtil2.matchesAny(currentUser, splitList(user));
	}
	
	if(roles != null && !isAuthorized)
	{
		if(!TextUtil.isNullOrEmpty(currentUser))
		{
			for(int i=0;i<roles.length;i++)
			{
				// requestSlot is non-null here, because currentUser is only ever set from it.
				if(requestSlot.hasProperty(roles[i]))
				{
					isAuthorized = true;
					break;
				}
			}
		}
	}
	
	if(authTokens != null && !isAuthorized)
	{
		if(!TextUtil.isNullOrEmpty(realm))
		{
			for(int i=0;i<authTokens.length;i++)
			{
				// Tokens must equal the realm exactly, case included.
				if(realm.equals(authTokens[i]))
				{
					isAuthorized = true;
					break;
				}
			}
		}
	}
	
	if(!isAuthorized)
	{
        // Handler scripts run in a child context with copied options and no time zone, so the
        // caller's options stay unchanged.
        ScriptRunContext fconn2 = fconn.openChild(fconn.currentCallback(), fconn.responseStream, fconn.outputStream);		
		fconn2.options = ConnectionOptions.copy(fconn.options);
		fconn2.options.timeZone = null;
		RecordStore iprovider = new ProcedureInvoker(fconn2);
        String filePath = TextUtil.normalizeSlashes(this.filePath);
		String basePath = TextUtil.normalizeSlashes(fconn.options.socketFactory);
        // The base path is cut from the file path when it occurs in it and is shorter. For
        // example, base /app and file /app/api/x.rsb give /api/x.rsb.
        if(filePath.indexOf(basePath)!=-1 && basePath.length() < filePath.length()) {
            filePath = filePath.substring(basePath.length());
        }
		
		// The first authorization pass runs only for a known user, with match flag true and the
		// realm included.
		if(!StringUtil2.isBlank(ProviderSession.authorizationHandler) && !StringUtil2.isBlank(currentUser))
		{
			MetadataTable item = iprovider.getSnapshot();
		
			item.setRaw(AuthFields.RESOURCE, currentUser);
			item.setRaw(AuthFields.CREDENTIAL, "");
			
			if(requestSlot != null)
			{
				item.setRaw(AuthFields.METHOD,method);
				item.setRaw(AuthFields.BASE_PATH, requestSlot.getOptions().getRootPath()); 
			}
			else
			{
                item.setRaw(AuthFields.METHOD,method);
			}
			
			item.setRaw(AuthFields.PATH, filePath);
			item.setRaw(AuthFields.REALM, realm); 
			item.setRaw(AuthFields.USER, user);
			item.setRaw(AuthFields.ROLE, role); 
			item.setRaw(AuthFields.MATCH_FLAG, "true");
			
			
			MetadataTable[] entries = iprovider.selectValues(ProviderSession.authorizationHandler, item, iprovider.getParent()); 
			
			if(entries != null && entries.length > 0)
			{
				// Only the first result row counts.
				item = entries[0];
				String allowed = item.getRaw(AuthFields.RESULT_ALLOWED);

				this.authorizedUser = item.getRaw(AuthFields.RESULT_NAME);
				this.authorizedGroup = item.getRaw(AuthFields.RESULT_OPTIONS);
				
				if(allowed != null && allowed.equalsIgnoreCase("true"))
				{
					isAuthorized = true;
				}
			}
			
			if(!isAuthorized)
			{
				// Clearing the user after a refusal makes authentication below start from the
				// header credentials, and makes a final refusal report 401 instead of 403.
				currentUser = null;
			}
		}
		
		if(!isAuthorized)
		{
			String password = "";
			String logonUser = currentUser;
			String authScheme = "";
		
			if(requestSlot != null)
			{
				Appender headers = fconn.getItemOrNull("_httpheaders");
				String authHeader = headers.getHeader("Authorization");
				
				if(authHeader != null && authHeader.length() > 0)
				{
					// The header is split at spaces into scheme and key. Basic keys are decoded
					// and split at the first colon into user and password, and Bearer keys become
					// the password with an empty user. Any other scheme keeps the current user
					// with an empty password.
					String[] h = authHeader.split(" ");
					if(h.length > 1)
					{
						authScheme = h[0];
						String authKey = h[1];
						
						if(authScheme.toLowerCase().equals("basic"))
						{
							logonUser = TextUtil.decodeString(authKey);
							int pos = logonUser.indexOf(':');
							if(pos >= 0)
							{
								password = logonUser.substring(pos+1);
								logonUser = logonUser.substring(0, pos);
							}
						}
						else if(authScheme.toLowerCase().equals("bearer"))
						{
							logonUser = "";
							password = authKey;
						}
					}
				}
			}
			
			// Authentication runs only when a handler is configured and there is a logon user or a
			// realm.
			if(!StringUtil2.isBlank(ProviderSession.authenticationHandler) && (!TextUtil.isNullOrEmpty(logonUser) || !TextUtil.isNullOrEmpty(realm)))
			{
				MetadataTable item = iprovider.getSnapshot();
		
				item.setRaw(AuthFields.RESOURCE, logonUser);
				item.setRaw(AuthFields.PASSWORD, password);
				item.setRaw(AuthFields.AUTH_SCHEME, authScheme);
                item.setRaw(AuthFields.REALM, realm);
				item.setRaw(AuthFields.FROM_PATH, "" + realmFromPath);
				
				MetadataTable[] entries = iprovider.selectValues(ProviderSession.authenticationHandler, item, iprovider.getParent()); 
				
				if(entries != null && entries.length > 0)
				{
					item = entries[0];
					String allowed = item.getRaw(AuthFields.RESULT_ALLOWED);
					
					this.authorizedUser = item.getRaw(AuthFields.RESULT_NAME);
					this.authorizedGroup = item.getRaw(AuthFields.RESULT_OPTIONS);

					if(allowed != null && allowed.equalsIgnoreCase("true"))
					{
						// On success, the user becomes the handler's resource name, except that a
						// session user name equal to it ignoring case keeps the session spelling.
						// This pass alone never sets isAuthorized.
						if(requestSlot != null)
						{
							currentUser = requestSlot.getUserName();
						}
					
						if(TextUtil.isNullOrEmpty(currentUser))
						{
							currentUser = item.getRaw(AuthFields.RESOURCE);
						}
						else if(!TextUtil.equalsIgnoreCaseText(currentUser, item.getRaw(AuthFields.RESOURCE)))
						{
							currentUser = item.getRaw(AuthFields.RESOURCE);
						}
						
					}
				}
			}
			
			// The second authorization pass uses match flag false and sends no realm; it checks
			// whatever user authentication established.
			if(!StringUtil2.isBlank(ProviderSession.authorizationHandler) && (!TextUtil.isNullOrEmpty(currentUser) || !TextUtil.isNullOrEmpty(realm)))
			{
				MetadataTable item = iprovider.getSnapshot();
		
				item.setRaw(AuthFields.RESOURCE, currentUser);
				item.setRaw(AuthFields.CREDENTIAL, "");
				
				if(requestSlot != null)
				{
					item.setRaw(AuthFields.METHOD,method);
					item.setRaw(AuthFields.BASE_PATH, requestSlot.getOptions().getRootPath()); 
				}
				else
				{
                    item.setRaw(AuthFields.METHOD,method);
				}
				
				item.setRaw(AuthFields.PATH, filePath);
				item.setRaw(AuthFields.USER, user);
				item.setRaw(AuthFields.ROLE, role); 
				item.setRaw(AuthFields.MATCH_FLAG, "false");
				
				MetadataTable[] entries = iprovider.selectValues(ProviderSession.authorizationHandler, item, iprovider.getParent()); 
				
				if(entries != null && entries.length > 0)
				{
					item = entries[0];
					String allowed = item.getRaw(AuthFields.RESULT_ALLOWED);
					this.authorizedUser = item.getRaw(AuthFields.RESULT_NAME);
					this.authorizedGroup = item.getRaw(AuthFields.RESULT_OPTIONS);
					
					if(allowed != null && allowed.equalsIgnoreCase("true"))
					{
						isAuthorized = true;
					}
				}
			}
		}
	}
	
	// A granted, named user becomes the default user of the script's variables.
	if(isAuthorized && !TextUtil.isNullOrEmpty(currentUser))
	{
		((RsbVariables) fconn.getItems().get(RsbVariables.PREFIX)).defaultUser = currentUser;
	}
	
	// Only a root restrict answering a live request sets the challenge and status; nested blocks
	// fall through to their else branch instead.
	if(!(this.scope == RestrictKeyword.SCOPE_NESTED) && !isAuthorized && requestSlot != null)
	{
		Appender headers = fconn.getItemOrNull("_httpheaders");
		// The challenge follows the authscheme attribute, Basic by default. An empty scheme sends
		// an empty header, and any other scheme sends none.
		String authScheme = this.authSchemeAttr == null ? "Basic" : authSchemeAttr.evaluate(fconn); 
		
		if(StringUtil2.matchesIgnoreCase(authScheme, "Basic"))
		{
			headers.setValue("WWW-Authenticate", "Basic realm=\"Example Service\"");
		}
	
		if(StringUtil2.matchesIgnoreCase(authScheme, ""))
		{
			headers.setValue("WWW-Authenticate", "");
		}
	
		if(StringUtil2.matchesIgnoreCase(authScheme, "Negotiate"))
		{
			headers.setValue("WWW-Authenticate", "Negotiate");
		}
	
		if(StringUtil2.matchesIgnoreCase(authScheme, "Digest"))
		{
			headers.setValue("WWW-Authenticate", "Digest");
		}
			
		Appender response = fconn.getItemOrNull("_response");
		
		// No known user means 401; a known but refused user means 403.
		if(TextUtil.isNullOrEmpty(currentUser))
		{
			response.setValue("statuscode", "401");
            response.setValue("statusdescription", "Unauthorized.");
            requestSlot.getResponse().setStatus(401, "Unauthorized.");
		} else {
			response.setValue("statuscode", "403");
            response.setValue("statusdescription", "Forbidden.");
            requestSlot.getResponse().setStatus(403, "Forbidden.");
		}
	}

	return isAuthorized;
}

  public String getAuthorizedUser()
  {
	return this.authorizedUser;  
  }

  public String getAuthorizedGroup()
  {
	return this.authorizedGroup;
  }

  @Override
  public void visit(TreeNode node) throws CodeLocationException {
		// Removing the else node from the children stops write5 and emitCode from running it as a
		// normal child, so it runs only on refusal.
		if(node.data instanceof ElseElement) { 
		      parseNode.removeChild(node);
			  elseBranch = (ElseElement) node.data;
		}
	}
	
	public static String extractRealm(SessionContext2 session)
	{
		if(session == null)
		{
			return null;
		}
		
		String result = null;
		String realm = session.getOptions().getFullPath();
		realm = realm.substring(session.getOptions().getBasePath().length());
		
		if(realm.length() > 1)
		{
			String[] parts = realm.split("/");
	
			for(String part : parts)
			{
				if(part.startsWith("@") && part.length() > 1)
				{
					return part.substring(1);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Blank input gives null. When the text contains a backslash, it is split a second time with
	 * an extra flag and the two results are interleaved, with entry i of the first at 2i and entry
	 * i of the second at 2i+1.
	 */
	private static String[] splitList(String list)
	{
		if(StringUtil2.isBlank(list))
			return null;
			
		String[] roles = StringUtil2.splitValues(list, true, new char[]{}, true, true);
		if(list.indexOf('\\') < 0)
		{
		    return roles;	
		}
		
		String[] tempRoles = StringUtil2.splitValues(list, true, new char[]{}, true, true, true);
		
		String[] result = new String[roles.length + tempRoles.length];
		
		for(int i=0;i<roles.length && i<tempRoles.length;i++)
		{
			result[i*2] = roles[i];
			result[i*2+1] = tempRoles[i];			
		}
		
		return result;
    }	
	
 @Override
 public String getContent() {
	  return keyword ;
  }
	
  /**
   * The argument order matches the values emitCode and emitInitCode pass to the generated
   * constructor; null arguments leave the matching checks off.
   */
  public RestrictKeyword(String keyword, int scope, String user, String role, String authToken, boolean visible, String authScheme, String method, String filePath) throws CodeLocationException
  {
		this.keyword = keyword;
		this.scope = scope; 

	  if(user != null)
	  {
		  this.userAttr = new FormatStringParser(user, null);
	  }
	
	  if(role != null)
	  {
		  this.roleAttr = new FormatStringParser(role, null);
	  }
	  
	  if(authToken != null)
	  {
		  this.authTokenAttr = new FormatStringParser(authToken, null);
	  }

	  this.visible = visible;
	  
	  if(authScheme != null)
	  {
		  this.authSchemeAttr = new FormatStringParser(authScheme, null);
	  }
	  
	  if(method != null)
	  {
		  this.methodAttr = new FormatStringParser(method, null);
	  }
	  
	  this.filePath = filePath;
  }
  
  @Override
  public void writeItem(CodeWriter cw) throws DatabaseException 
  {
		// Root restricts are compiled through compileInit instead, so they are rejected here.
		if(scope == SCOPE_ROOT) {
			String m = "The file RSBRestrictKeyWord only should be compiled via RSBRootKeyWord.";
			throw new DatabaseException(SchemeResolver.prefix(getContent(), "compile"), m);
		}
		if(cw instanceof CodeBuilder) {
    	emitCode((CodeBuilder) cw);
		}	else {
  	  cw.unsupported(getContent());
		}
  }

  /**
   * Emits an if statement that builds the check from the same attributes and the file being
   * parsed, then calls isAuthorized with the context. The children form its body, and the else
   * branch, when present, forms the else body.
   */
  private void emitCode(CodeBuilder cw) throws DatabaseException {
		if(parseNode != null) {
 			cw.appendLiteral(parseNode).newLine();	
		}
		
      cw.append2("if (");
	
      cw.newInstance("RSBRestrictKeyWord", 
		  getContent(), scope, 
		  this.userAttr,
          this.roleAttr,
          this.authTokenAttr,
          visible,
          authSchemeAttr,
          methodAttr,
		  "getFileBeingParsed()")
	      .append2(".isAuthorized(");
		  
	    cw.appendContext()
	        .append2(")) {")
		    .newLine()
	      .indent();
		
		  for(Enumeration e = parseNode.getChildren().elements(); e.hasMoreElements();) {
			  ContentWriter kw = (ContentWriter) ((TreeNode) e.nextElement()).data;
		    if(kw != null) {
			    kw.writeItem(cw);
		    }
			}
			
		if(elseBranch != null) {
    	  cw
				.outdent()
		    .append2("} else {")
	      .newLine()
			  .indent();
			 		    
	      elseBranch.writeItem(cw);
		}
		  		
    	cw
			.outdent()
	    .append2("}")
   	    .newLine();
			
	}
	
	public String compileInit(CodeWriter cw) throws DatabaseException {		
		// Only root restricts are compiled here; nested ones go through writeItem.
		if(scope == SCOPE_NESTED) {
			String m = "The block RSBRestrictKeyWord only should not be compiled via compileInit.";
			throw new DatabaseException(SchemeResolver.prefix(getContent(), "compile"), m);
		}			
		if(cw instanceof CodeBuilder) {
    	return emitInitCode((CodeBuilder) cw);
		}	else {
 	      cw.unsupported(getContent());
		}
		// Reached only when the writer is not a CodeBuilder.
		return null;
	}

  /**
   * Declares a variable holding the constructed check and returns its name for the caller to use.
   */
  String emitInitCode(CodeBuilder cw) throws DatabaseException {
		if(parseNode != null) {
 			cw.appendLiteral(parseNode).newLine();	
		}
		
	  String variable = cw.declareVariable("RSBRestrictKeyWord", 
		  getContent(), scope, userAttr, roleAttr, authTokenAttr, visible, authSchemeAttr, methodAttr, "getFileBeingParsed()");
      cw.endStatement();
	    
		return variable;
  }

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
} // RestrictKeyword
