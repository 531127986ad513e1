package WelveVex;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * Collector for JSON Schemas.
 */
public class JsonSchemaReader extends JsonStream {
	
	private Vector<DatabaseObjectInfo>	schemas = new Vector<DatabaseObjectInfo>();  // schema list
	private DatabaseObjectInfo			currentNode;  // for the current object
	private Vector<String>				skipValueKeywords = new Vector<String>();  // don't collect name on these keywords
	private Vector<String>				valueKeywords = new Vector<String>();  // collect value on these keywords
	private Vector<String>				currentValues;  // array of values to store for properties (eg. enums)
	private Stack<ColumnBinding>		nodeStack = new Stack<ColumnBinding>();  // hierarchy stack to record keywords and objects
	private Hashtable<String, Vector<String>>	definitions = new Hashtable<String, Vector<String>>();  // dependentRequired values by property
	private String						rootPath = "";  // root to a JSON Schema object
	private String						currentKey = "";  // current hierarchy keyword
	private String						currentName = "";  // name of the current property, or keyword
	private String						currentPath;  // tree between root and current property
	private boolean						inSchema = false;  // true if parsing within a schema
	private int							currentToken = -1; // keyword of the current path
	private int							previousToken = -1;  // keyword of the previous path
	private boolean						repeatFlag = false;  // records if statement is in a repeat loop
	private int							depth = -1;  //location in hierarchy
	private Vector<Integer>				repeatDepths = new Vector<Integer>();  // stack depths that have repeat statements
	private Hashtable<String, Integer>	repeatPaths = new Hashtable<String, Integer>();  // paths to repeats with their depths
	
	// keywords to classify
	private static int TOKEN_ROOT = 0;
	private static int TOKEN_PROPERTIES = 1;
	private static int TOKEN_ID = 2;
	private static int TOKEN_TYPE = 3;
	private static int TOKEN_CHILDREN = 4;
	private static int TOKEN_DEFINITIONS = 5;
	private static int TOKEN_CONTAINS = 6;
	private static int TOKEN_ITEMS = 7;
	private static int TOKEN_DEPENDENT_SCHEMAS = 8;
	private static int TOKEN_DEPENDENT_REQUIRED = 9;
	private static int TOKEN_REF = 10;
	private static int TOKEN_ALL_OF = 11;
	private static int TOKEN_ANY_OF = 12;
	private static int TOKEN_ONE_OF = 13;
	private static int TOKEN_TITLE = 14;
	private static int TOKEN_DESCRIPTION = 15;
	private static int TOKEN_REQUIRED = 16;
	private static int TOKEN_SCHEMA = 17;
	private static int TOKEN_OPEN_BRACE = 18;
	private static int TOKEN_CLOSE_BRACE = 19;



	/**
	 * Creates a JSON Schema parser.
	 * 
	 * @throws DatabaseException
	 */
	public JsonSchemaReader() throws DatabaseException {
		super(new CloudMetadata().getEngine());
	}
	
	
	
	/**
	 * Public interface to retrieve the collected schemas.
	 * 
	 * @return  vector of JSON Schemas
	 */
	public Vector<DatabaseObjectInfo> configureParser() {
		return this.schemas;
	}
	
	
	
	/**
	 * Expects an xPath expressing the path to the JSON Schema(s), or the default "/json/$jsonSchema" if omitted.
	 */
	@Override
	public void configurePaths(ArrayList<String> repeatPaths) throws FunctionException {
		super.configurePaths(repeatPaths);
		if (repeatPaths.size() == 0) {
			this.rootPath = "/json/$jsonSchema";
		} else if (repeatPaths.size() > 1) {
			throw new FunctionException("JsonSchemaReader","Only 1 repeat xPath supported!");
		} else {
			this.rootPath = repeatPaths.get(0);
		}
		initKeywordLists();
	}
	
	
	
	@Override
	public void writeComment(String name) {
		super.writeComment(name);
		this.currentPath = this.pathBuffer.toString();
		this.currentToken = classifyToken(name);
		updateDepth(this.currentToken);
		if (!this.inSchema) {
			beginSchema(name);
		} else {
			matchPath(name);
		}
		this.currentName = name;
	}

	
	@Override
	protected void flushItems() {
	}
	
	
	@Override
	public void beginElement(String name) {
		super.beginElement(name);
		if (!this.inSchema) {
			return;
		}
		if (!this.parser.getNameAt(this.parser.depth() - 1).equals("[")) {
		} else {
			if (this.currentValues == null) {
				this.currentValues = new Vector<String>();
			}
			this.currentValues.add(this.currentValue);
		}
	}
	
	
	@Override
	public void writeAttribute(String name) {
		this.currentPath = this.pathBuffer.toString();
		this.currentToken = classifyToken(name);
		updateDepth(this.currentToken);
		if (!this.inSchema) {
			return;
		}
		findPathMatch(name);
		super.writeAttribute(name);
		this.currentName = name;
	}
	
	
	
	//------------------------------------------------------------------------
	private void matchPath(String name) {
		updateRepeatFlag();
		// path to be declared
		if ((this.currentToken == TOKEN_PROPERTIES || isContainerToken(this.currentToken)) && !this.repeatFlag) {
			// Only "properties" and "dependentSchemas" mark depth+1 as a repeat level, because
			// their direct children are named property objects rather than keywords.
			if (isPropertyContainer() && ((!this.repeatDepths.contains(this.depth)))) {
				this.repeatFlag = true;
				this.repeatDepths.add(this.depth+1);
				recordRepeatDepth(this.depth+1);
			}
			// The current node is pushed as the parent for whatever the container holds; when no
			// node is open yet, an empty DatabaseObjectInfo keeps the stack aligned with the
			// hierarchy.
			if (this.nodeStack.size() == 0 || (!this.nodeStack.peek().getName().equals(this.currentKey)
					&& !(this.nodeStack.peek().getName().equals(this.currentKey) && !isContainerToken(this.currentToken))
				)) {
				ColumnBinding column = new ColumnBinding(this.currentKey, this.currentNode != null ? this.currentNode : new DatabaseObjectInfo());
				this.nodeStack.push(column);
				this.currentNode = null;
			} else if (this.nodeStack.peek().getName().equals(this.currentKey) && isContainerToken(this.currentToken) && this.currentNode != null) {
				ColumnBinding column = new ColumnBinding(this.currentKey, this.currentNode);
				this.nodeStack.push(column);
				this.currentNode = null;
			}
			this.currentKey = name;
			this.previousToken = classifyToken(this.currentKey);
		} else if ((this.currentPath.endsWith(this.currentKey + "/" + (StringUtil2.isEmpty(name) ? "~empty~" : name)) && !isRepeatAt(this.depth-1))) {
			if (this.currentNode == null) {
				this.currentNode = new DatabaseObjectInfo();
				// For a value keyword the node path is cut back to its owner, e.g.
				// "/json/$jsonSchema/properties/age/minimum" becomes
				// "/json/$jsonSchema/properties/age", so constraints attach to the property and
				// not to the keyword.
				this.currentNode.path = this.valueKeywords.contains(name) ? this.currentPath.substring(0, this.currentPath.indexOf("/"+name)) : this.currentPath;
				// Keyword names such as "type" or "title" are not property names, except inside a
				// repeat level where any key is a user-defined property.
				if (!this.skipValueKeywords.contains(name) || this.repeatFlag) {
					this.currentNode.name = name;
				}
			}
		} else if (this.currentToken == TOKEN_DEPENDENT_REQUIRED) {
			this.currentKey = name;
			this.previousToken = classifyToken(this.currentKey);
		}
	}
	
	
	private void findPathMatch(String name) {
		updateRepeatFlag();
		// Attribute handling branches on the enclosing keyword: outside any container, values are
		// scalars of the open node, or mark the end of a dependentRequired block or of the schema
		// itself.
		if (this.previousToken != TOKEN_PROPERTIES && !isContainerToken(this.previousToken)) {
			if (this.previousToken == TOKEN_DEPENDENT_REQUIRED) {
				// Reaching the "dependentRequired" key again closes that block: the collected map
				// goes to the parent and the hierarchy key returns to the parent's key.
				if (this.currentToken == this.previousToken) {
					this.nodeStack.peek().setDependentRequired(this.definitions);
					this.currentKey = this.nodeStack.peek().getName();
					this.previousToken = classifyToken(this.currentKey);
				} else if (this.currentPath.endsWith(this.currentKey + "/" + name)) {
					// Each dependentRequired entry takes the array values gathered by
					// beginElement; clearing the list keeps them from leaking into the next entry.
					this.definitions.put(name, this.currentValues);
					this.currentValues = null;
				}
			} else if (this.currentToken == TOKEN_ROOT) {
				// schema complete, collect it
				try {
					this.schemas.add(this.nodeStack.peek().getTable());
					this.nodeStack.pop();
					this.inSchema = false;
				} catch (EmptyStackException e) {
					this.schemas.add(this.currentNode);
					this.inSchema = false;
				}
			} else if (this.currentToken == TOKEN_REF) {
				this.currentNode.ref = resolveReference();
			} else {
				storeScalar(name);
			}
		} else if (this.currentToken == this.previousToken && !this.repeatFlag) {
			storeValue(name);
			if (this.previousToken == this.currentToken) {
				this.currentKey = this.nodeStack.peek().getName();
				this.previousToken = classifyToken(this.currentKey);
			}
		} else if ((this.currentPath.endsWith(this.currentKey + "/" + (StringUtil2.isEmpty(name) ? "~empty~" : name)) && !isContainerToken(this.currentToken)
				&& (!isValueKeyword(name) || isValueKeyword(name) && isClosingBrace(this.currentName)))
				|| this.repeatFlag) {
			if (this.currentToken == TOKEN_REF) {
				this.currentNode.ref = resolveReference();
			}
			storeValue(name);
			this.currentNode = null;
		} else if (isCombinatorToken(this.previousToken)) {
			if (this.currentNode != null && this.currentNode.path.equals(this.currentPath)) {
				storeValue(name);
			} else if (this.nodeStack.size() != 0
					&& isCombinatorToken(classifyToken(this.nodeStack.peek().alias))
					&& this.nodeStack.peek().table.path.equals(this.currentPath)) {
				storeValue(this.currentKey);
			} else {
				storeScalar(name);
			}
		} else {
			storeScalar(name);
		}
	}
	
	
	private void storeValue(String name) {
		// A stacked node is popped and attached to its parent only when it is the node for exactly
		// this path and no loose node is open; the key equality or the "~empty~" suffix identifies
		// the same level.
		if (((this.nodeStack.peek().getName().equals(this.currentKey) && this.nodeStack.peek().alias.equals(name))
				|| (this.nodeStack.peek().alias.equals(this.nodeStack.peek().name)
				&& this.currentPath.endsWith("~empty~"))
			) && this.nodeStack.peek().table.path.equals(this.currentPath) && this.currentNode == null) {
			DatabaseObjectInfo val = this.nodeStack.peek().getTable();
			this.nodeStack.pop();
			// previousToken holds the container keyword the node lives under and so decides which
			// collection of the parent receives it.
			if (this.previousToken == TOKEN_PROPERTIES) {
				this.nodeStack.peek().addProperty(val);
			} else if (this.previousToken == TOKEN_ITEMS) {
				this.nodeStack.peek().addItem(val);
			} else if (this.previousToken == TOKEN_DEFINITIONS) {
				this.nodeStack.peek().addDefinition(this.currentPath, val);
			} else if (this.previousToken == TOKEN_DEPENDENT_SCHEMAS) {
				this.nodeStack.peek().addDependentSchema(val);
			} else if (this.previousToken == TOKEN_ALL_OF) {
				this.nodeStack.peek().addAllOf(val);
			} else if (this.previousToken == TOKEN_ANY_OF) {
				this.nodeStack.peek().addAnyOf(val);
			} else if (this.previousToken == TOKEN_ONE_OF) {
				this.nodeStack.peek().addOneOf(val);
			} else if (this.previousToken == TOKEN_CHILDREN) {
				this.nodeStack.peek().addChild(val);
			} else if (this.previousToken == TOKEN_CONTAINS) {
				this.nodeStack.peek().addContains(val);
			}
		} else if (this.currentNode != null) {
			// attach this object to the parent
			if (this.previousToken == TOKEN_PROPERTIES) {
				this.nodeStack.peek().addProperty(this.currentNode);
			} else if (this.previousToken == TOKEN_ITEMS) {
				this.nodeStack.peek().addItem(this.currentNode);
			} else if (this.previousToken == TOKEN_DEFINITIONS) {
				this.nodeStack.peek().addDefinition(this.currentPath, this.currentNode);
			} else if (this.previousToken == TOKEN_DEPENDENT_SCHEMAS) {
				this.nodeStack.peek().addDependentSchema(this.currentNode);
			} else if (this.previousToken == TOKEN_ALL_OF) {
				this.nodeStack.peek().addAllOf(this.currentNode);
			} else if (this.previousToken == TOKEN_ANY_OF) {
				this.nodeStack.peek().addAnyOf(this.currentNode);
			} else if (this.previousToken == TOKEN_ONE_OF) {
				this.nodeStack.peek().addOneOf(this.currentNode);
			} else if (this.previousToken == TOKEN_CHILDREN) {
				this.nodeStack.peek().addChild(this.currentNode);
			} else if (this.previousToken == TOKEN_CONTAINS) {
				this.nodeStack.peek().addContains(this.currentNode);
			}
			// Clearing the node makes the next key start a fresh object instead of adding to one
			// already attached.
			this.currentNode = null;
		}
	}
	
	
	
	private void storeScalar(String name) {
		// Scalars go to the open node if there is one, otherwise to the node on top of the stack;
		// with neither the value is dropped.
		if (this.currentNode != null) {
			if (this.currentToken == TOKEN_TYPE) {
				// An empty currentValue means "type" was an array, so the gathered values replace
				// the list; a null result when the array is empty.
				if (StringUtil2.isEmpty(this.currentValue)) {
					this.currentNode.types = this.currentValues != null && this.currentValues.size() > 0 ? this.currentValues : null;
					this.currentValues = null;
				} else {
					// A single type string is appended to the existing types list.
					this.currentNode.types.add(this.currentValue);
				}
			} else if (this.currentToken == TOKEN_TITLE) {
				this.currentNode.title = this.currentValue;
			} else if (this.currentToken == TOKEN_DESCRIPTION) {
				this.currentNode.description = this.currentValue;
			} else if (this.currentToken == TOKEN_ID) {
				this.currentNode.id = this.currentValue;
			} else if (this.currentToken == TOKEN_SCHEMA) {
				this.currentNode.schema = this.currentValue;
			} else if (this.currentToken == TOKEN_REQUIRED) {
				this.currentNode.required = this.currentValues != null && this.currentValues.size() > 0 ? this.currentValues : null;
				this.currentValues = null;
			} else if (this.currentToken == TOKEN_REF) {
				this.currentNode.ref = resolveReference();
			} else if (isValueKeyword(name)) {
				this.currentNode.constraints.put(name, this.currentValue);
			} else if (!isClosingBrace(name) && !name.equals("]") && !name.equals("") && !isClosingBrace(this.currentName)) {
				this.currentNode.otherKeywords.put(name, currentValue());
				this.currentValues = null;
			}
		} else if (this.nodeStack.size() != 0){
			if (this.currentToken == TOKEN_TYPE) {
				if (StringUtil2.isEmpty(this.currentValue)) {
					this.nodeStack.peek().table.types = this.currentValues != null && this.currentValues.size() > 0 ? this.currentValues : null;
					this.currentValues = null;
				} else {
					this.nodeStack.peek().table.types.add(this.currentValue);
				}
			} else if (this.currentToken == TOKEN_TITLE) {
				this.nodeStack.peek().table.title = this.currentValue;
			} else if (this.currentToken == TOKEN_DESCRIPTION) {
				this.nodeStack.peek().table.description = this.currentValue;
			} else if (this.currentToken == TOKEN_ID) {
				this.nodeStack.peek().table.id = this.currentValue;
			} else if (this.currentToken == TOKEN_SCHEMA) {
				this.nodeStack.peek().table.schema = this.currentValue;
			} else if (this.currentToken == TOKEN_REQUIRED) {
				this.nodeStack.peek().table.required = this.currentValues != null && this.currentValues.size() > 0 ? this.currentValues : null;
				this.currentValues = null;
			} else if (this.currentToken == TOKEN_REF) {
				this.nodeStack.peek().table.ref = resolveReference();
			} else if (isValueKeyword(name)) {
				this.nodeStack.peek().addConstraint(name, this.currentValue);
			} else if (!isClosingBrace(name) && !name.equals("]") && !name.equals("") && !isClosingBrace(this.currentName)) {
				this.nodeStack.peek().addOtherKeyword(name, currentValue());
				this.currentValues = null;
			}
		}
	}
	
	
	
	private void beginSchema(String name) {
		// A schema begins either at a root keyword or exactly at the configured root path; any
		// open node from an earlier schema is saved first.
		if (this.currentToken == TOKEN_ROOT || this.rootPath.equals(this.currentPath)) {
			if (this.currentNode != null) {
				this.schemas.add(this.currentNode);
			}
			this.currentNode = new DatabaseObjectInfo();
			this.currentNode.path = this.currentPath;
			this.inSchema = true;
			this.currentKey = "root";
			// Each schema starts under the "root" key with TOKEN_ROOT as context and empty repeat
			// bookkeeping, so depths from a previous schema cannot match.
			this.previousToken = 0;
			this.repeatDepths = new Vector<Integer>();
			this.repeatPaths = new Hashtable<String, Integer>();
		} else {
			// Otherwise only direct children of the root path start a schema, one per child name,
			// and a "$ref" there is not a schema.
			if (!(this.rootPath + "/" + name).equals(this.currentPath) || this.currentToken == TOKEN_REF) {
				return;
			}
			if (this.currentNode != null) {
				this.schemas.add(this.currentNode);
			}
			this.currentNode = new DatabaseObjectInfo();
			this.currentNode.path = this.currentPath;
			this.inSchema = true;
			if (!this.skipValueKeywords.contains(name)) {
				this.currentNode.name = name;
			}
			this.currentKey = "root";
			this.previousToken = 0;
			this.repeatDepths = new Vector<Integer>();
			this.repeatPaths = new Hashtable<String, Integer>();
		}
	}
	
	
	// replaces the "#" of a reference with the path of the outermost schema node
	private String resolveReference() {
		// With an empty stack the open node is the outermost one, so "#/$defs/a" becomes the
		// schema path plus "/$defs/a".
		return this.currentValue.replace("#", this.nodeStack.size() == 0 ? this.currentNode.path : this.nodeStack.get(0).table.path);
	}
	
	private void recordRepeatDepth(int depth) {
		// The first depth recorded for a path wins; later repeats at the same path keep it.
		if (!this.repeatPaths.containsKey(this.currentPath)) {
			this.repeatPaths.put(this.currentPath, depth);
		}
	}
	
	
	//------------------------------------------------------------------------
	private boolean isRepeatAt(int depth) {
		// A depth counts as a repeat only when some recorded path matches the current path at that
		// exact depth; the first matching key decides.
		if (!this.repeatDepths.contains(depth)) {
			return false;
		}
		Enumeration<String> keys = this.repeatPaths.keys();
		String key;
		while (keys.hasMoreElements()) {
			key = keys.nextElement();
			if (StringUtil2.matches(this.currentPath,key,true)) {
				return depth == this.repeatPaths.get(key);
			}
		}
		return false;
	}
	
	
	private void updateDepth(int tok) {
		// Depth only moves on brace tokens, starting at -1 so the first "{" gives depth 0.
		if (tok == TOKEN_OPEN_BRACE) {
			this.depth++;
		} else if (tok == TOKEN_CLOSE_BRACE) {
			this.depth--;
		}
	}
	
	
	private void updateRepeatFlag() {
		// The flag is recomputed before every key, so it holds only directly under "properties" at
		// a recorded repeat depth.
		if (this.repeatDepths.contains(this.depth) && this.previousToken == TOKEN_PROPERTIES) {
			this.repeatFlag = true;
		} else {
			this.repeatFlag = false;
		}
	}
	
	
	private String currentValue() {
		// Falls back to the gathered array in its toString form, e.g. "[a, b]", and to "" when
		// neither value exists.
		return StringUtil2.isEmpty(this.currentValue) ? this.currentValues != null && this.currentValues.size() > 0 ? this.currentValues.toString() : "" : this.currentValue;
	}
	
	
	private boolean isPropertyContainer() {
		return this.currentToken == TOKEN_PROPERTIES || this.currentToken == TOKEN_DEPENDENT_SCHEMAS;
	}
	
	
	private int classifyToken(String k) {
		// These numbers must stay equal to the TOKEN_ constants above, which the other methods
		// compare against.
		if (k.equals("$jsonSchema") || k.equals("schema") || k.equals("jsonSchema") || k.equals("root")) {
			return 0;
		} else if (k.equals("properties")) {
			return 1;
		} else if (k.equals("id") || k.equals("$id")) {
			return 2;
		} else if (k.equals("type") || k.equals("bsonType")) {
			return 3;
		} else if (k.equals("children")) {
			return 4;
		} else if (k.equals("$defs") || k.equals("definitions")) {
			return 5;
		} else if (k.equals("contains")) {
			return 6;
		} else if (k.equals("items") || k.equals("prefixItems")) {
			return 7;
		} else if (k.equals("dependentSchemas")) {
			return 8;
		} else if (k.equals("dependentRequired")) {
			return 9;
		} else if (k.equals("$ref") || k.equals("$recursiveRef")) {
			return 10;
		} else if (k.equals("allOf")) {
			return 11;
		} else if (k.equals("anyOf")) {
			return 12;
		} else if (k.equals("oneOf")) {
			return 13;
		} else if (k.equals("title")) {
			return 14;
		} else if (k.equals("description")) {
			return 15;
		} else if (k.equals("required")) {
			return 16;
		} else if (k.equals("$schema")) {
			return 17;
		} else if (k.equals("json") && this.rootPath.equals("/json")) {
			return 0;
		} else if (k.equals("{")) {
			return TOKEN_OPEN_BRACE;
		} else if (k.equals("}")) {
			return TOKEN_CLOSE_BRACE;
		} else {
			return -1;
		}
	}
	
	
	private boolean isClosingBrace(String name) {
		return name.equals("}");
	}
	
	
	private boolean isContainerToken(int tok) {
		return tok == TOKEN_DEPENDENT_SCHEMAS
				|| tok == TOKEN_DEFINITIONS
				|| tok == TOKEN_ITEMS
				|| tok == TOKEN_ALL_OF
				|| tok == TOKEN_ANY_OF
				|| tok == TOKEN_ONE_OF
				|| tok == TOKEN_CHILDREN
				|| tok == TOKEN_CONTAINS;
	}
	
	
	private boolean isCombinatorToken(int tok) {
		return tok == TOKEN_ALL_OF
				|| tok == TOKEN_ANY_OF
				|| tok == TOKEN_ONE_OF;
	}
	
	
	private boolean isValueKeyword(String keyword) {
		return this.valueKeywords.contains(keyword);
	}
	
	
	/**
	 * Called on every configurePaths call, so repeated configuration adds duplicate entries;
	 * contains() lookups are unaffected.
	 */
	private void initKeywordLists() {
		this.skipValueKeywords.add("unevaluatedItems");
		this.skipValueKeywords.add("$schema");
		this.skipValueKeywords.add("$id");
		this.skipValueKeywords.add("id");
		this.skipValueKeywords.add("$recursiveAnchor");
		this.skipValueKeywords.add("$jsonSchema");
		this.skipValueKeywords.add("title");
		this.skipValueKeywords.add("required");
		this.skipValueKeywords.add("description");
		this.skipValueKeywords.add("properties");
		this.skipValueKeywords.add("dependentRequired");
		this.skipValueKeywords.add("type");
		this.skipValueKeywords.add("bsonType");
		this.skipValueKeywords.add("unevaluatedProperties");
		this.skipValueKeywords.add("exclusiveMinimum");
		this.skipValueKeywords.add("exclusiveMaximum");
		this.skipValueKeywords.add("minimum");
		this.skipValueKeywords.add("maximum");
		this.skipValueKeywords.add("minLength");
		this.skipValueKeywords.add("maxLength");
		this.skipValueKeywords.add("$defs");
		this.skipValueKeywords.add("definitions");
		this.skipValueKeywords.add("additionalProperties");
		this.skipValueKeywords.add("$comment");
		this.skipValueKeywords.add("readOnly");
		this.skipValueKeywords.add("writeOnly");
		this.skipValueKeywords.add("$anchor");
		this.skipValueKeywords.add("maxContains");
		this.skipValueKeywords.add("minContains");
		this.skipValueKeywords.add("maxProperties");
		this.skipValueKeywords.add("minProperties");
		this.skipValueKeywords.add("contentEncoding");
		this.skipValueKeywords.add("contentMediaType");
		this.skipValueKeywords.add("deprecated");
		this.skipValueKeywords.add("items");
		
		this.valueKeywords.add("maximum");
		this.valueKeywords.add("minimum");
		this.valueKeywords.add("exclusiveMaximum");
		this.valueKeywords.add("exclusiveMinimum");
		this.valueKeywords.add("multipleOf");
		this.valueKeywords.add("maxLength");
		this.valueKeywords.add("minLength");
		this.valueKeywords.add("pattern");
		this.valueKeywords.add("format");
		this.valueKeywords.add("maxItems");
		this.valueKeywords.add("minItems");
		this.valueKeywords.add("uniqueItems");
		this.valueKeywords.add("maxProperties");
		this.valueKeywords.add("minProperties");
		this.valueKeywords.add("title");
		this.valueKeywords.add("description");
		this.valueKeywords.add("$comment");
		this.valueKeywords.add("readOnly");
		this.valueKeywords.add("writeOnly");
		this.valueKeywords.add("type");
		this.valueKeywords.add("bsonType");
		this.valueKeywords.add("id");
		this.valueKeywords.add("$id");
		this.valueKeywords.add("required");
		this.valueKeywords.add("unevaluatedItems");
		this.valueKeywords.add("additionalProperties");
	}
	
}
