/*
 * Collects JSON Schemas in two independent ways. As a JsonStream subclass it receives callbacks
 * while the base stream walks a document: writeComment classifies each name and either starts a
 * schema at the configured root path or opens a container, beginElement gathers array values, and
 * writeAttribute stores keyword values and attaches finished nodes to their parents through a
 * stack of ColumnBinding entries. Each completed JsonSchemaNode is appended to the vector that
 * configureParser returns. configurePaths must run before any callback, because it sets the root
 * path and fills the keyword lists the callbacks consult. Separately, the static read method
 * parses whole schema text with the nested SchemaDocument parser, follows local "$ref" pointers
 * and builds a JsonSchemaDefinition of loop nodes, segments and elements.
 */
package WelveVex;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

/**
 * Collector for JSON Schemas.
 */
public class JsonSchemaReader extends JsonStream {
	
	/**
	 * Completed schema nodes in the order they finish. beginSchema appends a still-open node when
	 * a new root starts, and findPathMatch appends one when the root keyword closes.
	 */
	private Vector<JsonSchemaNode>	schemas = new Vector<JsonSchemaNode>();  // schema list
	/**
	 * Node being filled for the current object. While it is null, storeScalar writes into the
	 * table of the ColumnBinding on top of nodeStack instead.
	 */
	private JsonSchemaNode			currentNode;  // for the current object
	/**
	 * Filled by initKeywordLists. A name in this list is not used as a node's name, unless
	 * repeatFlag is set in matchPath.
	 */
	private Vector<String>				skipValueKeywords = new Vector<String>();  // don't collect name on these keywords
	/**
	 * matchPath trims a value keyword off a new node's path, and storeScalar files these keywords
	 * as constraints.
	 */
	private Vector<String>				valueKeywords = new Vector<String>();  // collect value on these keywords
	/**
	 * Filled lazily by beginElement, then consumed and reset to null when storeScalar stores type,
	 * required or another keyword, and when findPathMatch stores a dependentRequired entry.
	 */
	private Vector<String>				currentValues;  // array of values to store for properties (eg. enums)
	/**
	 * Each entry binds a keyword name to the node that is open at that level. storeValue pops a
	 * finished entry and attaches its table to the new top.
	 */
	private Stack<ColumnBinding>		nodeStack = new Stack<ColumnBinding>();  // hierarchy stack to record keywords and objects
	/**
	 * Never cleared or replaced, so each setDependentRequired call receives every entry collected
	 * so far in this reader.
	 */
	private Hashtable<String, Vector<String>>	definitions = new Hashtable<String, Vector<String>>();  // dependentRequired values by property
	private String						rootPath = "";  // root to a JSON Schema object
	/**
	 * Set to "root" when a schema begins and to each container keyword by matchPath. After a child
	 * is attached, it is restored from the name on top of nodeStack.
	 */
	private String						currentKey = "";  // current hierarchy keyword
	private String						currentName = "";  // name of the current property, or keyword
	/**
	 * Snapshot of pathBuffer taken by each callback before the helpers run.
	 */
	private String						currentPath;  // tree between root and current property
	private boolean						inSchema = false;  // true if parsing within a schema
	/**
	 * -1 marks a name that classifyToken does not recognise.
	 */
	private int							currentToken = -1; // keyword of the current path
	private int							previousToken = -1;  // keyword of the previous path
	/**
	 * Recomputed by updateRepeatFlag at the start of matchPath and findPathMatch, so it reflects
	 * only the current event.
	 */
	private boolean						repeatFlag = false;  // records if statement is in a repeat loop
	/**
	 * Starts at -1, so the first "{" brings the depth to 0. Only brace names change it, through
	 * updateDepth.
	 */
	private int							depth = -1;  //location in hierarchy
	/**
	 * Depths just inside a properties or dependentSchemas key. beginSchema resets it for each
	 * schema.
	 */
	private Vector<Integer>				repeatDepths = new Vector<Integer>();  // stack depths that have repeat statements
	/**
	 * Path of each repeat container mapped to the first depth recorded for it.
	 */
	private Hashtable<String, Integer>	repeatPaths = new Hashtable<String, Integer>();  // paths to repeats with their depths
	
	// keywords to classify
	private static int TOKEN_ROOT = 0;
	/**
	 * classifyToken returns bare literals equal to these values rather than the constants, so a
	 * value changed here must also change there.
	 */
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
	/**
	 * The brace tokens serve only updateDepth and fall outside the 0 to 17 range that
	 * classifyToken returns for keywords.
	 */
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
	public Vector<JsonSchemaNode> configureParser() {
		// Returns the reader's own vector rather than a copy, so callers see schemas added by
		// later callbacks.
		return this.schemas;
	}
	
	
	
	/**
	 * Expects an xPath expressing the path to the JSON Schema(s), or the default "/json/$jsonSchema" if omitted.
	 */
	@Override
	public void configurePaths(ArrayList<String> repeatPaths) throws DatabaseException {
		super.configurePaths(repeatPaths);
		// With no path the default root is used, with one path that path is the root
		// (["/json/schemas"] sets "/json/schemas"), and with two or more an exception is thrown.
		if (repeatPaths.size() == 0) {
			this.rootPath = "/json/$jsonSchema";
		} else if (repeatPaths.size() > 1) {
			throw new DatabaseException("JsonSchemaReader","Only 1 repeat xPath supported!");
		} else {
			this.rootPath = repeatPaths.get(0);
		}
		// The keyword lists are appended to on every call. A repeated call only duplicates
		// entries, which leaves the contains checks unchanged.
		initKeywordLists();
	}
	
	
	
	/**
	 * super runs first, so currentPath is read from pathBuffer after the base class has handled
	 * the name. The token and depth are updated before the helpers run, and currentName is set
	 * last, so the helpers still see the previous name in currentName.
	 */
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

	
	/**
	 * The empty override means nothing the base class would do here runs for this reader.
	 */
	@Override
	protected void flushItems() {
	}
	
	
	@Override
	public void beginElement(String name) {
		// Outside a schema only the base class handles the element.
		super.beginElement(name);
		if (!this.inSchema) {
			return;
		}
		// Only elements whose parent name at depth()-1 is "[" are collected. Their currentValue is
		// appended to currentValues in arrival order, creating the vector on first use.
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
		// Unlike writeComment, the path is read before super runs, and super runs only inside a
		// schema. Depth is still tracked outside a schema, so brace counting stays aligned for the
		// next schema.
		this.currentPath = this.pathBuffer.toString();
		this.currentToken = classifyToken(name);
		updateDepth(this.currentToken);
		if (!this.inSchema) {
			return;
		}
		// findPathMatch runs before super.writeAttribute, so it sees the base-class state as it
		// was before this name.
		findPathMatch(name);
		super.writeAttribute(name);
		this.currentName = name;
	}
	
	
	
	//------------------------------------------------------------------------
	private void matchPath(String name) {
		// Handles a name that opens something inside a schema. A container keyword pushes the open
		// node onto nodeStack and becomes currentKey. A name directly under currentKey starts a
		// new node. A dependentRequired keyword becomes currentKey without a push.
		updateRepeatFlag();
		// path to be declared
		if ((this.currentToken == TOKEN_PROPERTIES || isContainerToken(this.currentToken)) && !this.repeatFlag) {
			// The first properties or dependentSchemas key seen at a depth records depth+1 as a
			// repeat level. Example: "properties" at depth 0 records 1, so objects one brace
			// deeper count as repeated entries.
			if (isPropertyContainer() && ((!this.repeatDepths.contains(this.depth)))) {
				this.repeatFlag = true;
				this.repeatDepths.add(this.depth+1);
				recordRepeatDepth(this.depth+1);
			}
			// The current node is pushed as the parent for whatever the container holds; when no
			// node is open yet, an empty JsonSchemaNode keeps the stack aligned with the
			// hierarchy.
			if (this.nodeStack.size() == 0 || (!this.nodeStack.peek().getName().equals(this.currentKey)
					&& !(this.nodeStack.peek().getName().equals(this.currentKey) && !isContainerToken(this.currentToken))
				)) {
				// The push happens when the stack is empty or its top is bound to a name other
				// than currentKey. An empty JsonSchemaNode stands in when no node is open.
				ColumnBinding column = new ColumnBinding(this.currentKey, this.currentNode != null ? this.currentNode : new JsonSchemaNode());
				this.nodeStack.push(column);
				// Clearing the node makes later values under this container go to a fresh node or
				// to the stack top.
				this.currentNode = null;
			} else if (this.nodeStack.peek().getName().equals(this.currentKey) && isContainerToken(this.currentToken) && this.currentNode != null) {
				ColumnBinding column = new ColumnBinding(this.currentKey, this.currentNode);
				this.nodeStack.push(column);
				this.currentNode = null;
			}
			this.currentKey = name;
			// previousToken keeps the class of this container. storeValue uses it to choose
			// addProperty, addItem, addDefinition and so on.
			this.previousToken = classifyToken(this.currentKey);
		} else if ((this.currentPath.endsWith(this.currentKey + "/" + (StringUtil2.isEmpty(name) ? "~empty~" : name)) && !isRepeatAt(this.depth-1))) {
			if (this.currentNode == null) {
				this.currentNode = new JsonSchemaNode();
				// For a value keyword the node path is cut back to before the keyword. Example:
				// "/json/$jsonSchema/properties/minimum" becomes "/json/$jsonSchema/properties".
				this.currentNode.path = this.valueKeywords.contains(name) ? this.currentPath.substring(0, this.currentPath.lastIndexOf("/"+name)) : this.currentPath;
				// Names in skipValueKeywords, such as "minimum", leave the node unnamed, except
				// while repeatFlag is set.
				if (!this.skipValueKeywords.contains(name) || this.repeatFlag) {
					this.currentNode.name = name;
				}
			}
		} else if (this.currentToken == TOKEN_DEPENDENT_REQUIRED) {
			this.currentKey = name;
			this.previousToken = classifyToken(this.currentKey);
		}
	}
	
	
	/**
	 * Handles a closing name inside a schema. Depending on previousToken and the current path, it
	 * finishes a dependentRequired block, completes the whole schema, attaches a finished node to
	 * its parent through storeValue, or stores a keyword value through storeScalar.
	 */
	private void findPathMatch(String name) {
		updateRepeatFlag();
		if (this.previousToken != TOKEN_PROPERTIES && !isContainerToken(this.previousToken)) {
			if (this.previousToken == TOKEN_DEPENDENT_REQUIRED) {
				// The dependentRequired keyword closing itself hands the accumulated table to the
				// stack top and returns currentKey to that entry's name.
				if (this.currentToken == this.previousToken) {
					this.nodeStack.peek().setDependentRequired(this.definitions);
					this.currentKey = this.nodeStack.peek().getName();
					this.previousToken = classifyToken(this.currentKey);
				} else if (this.currentPath.endsWith(this.currentKey + "/" + name)) {
					// One entry per dependent property. Example: "dependentRequired": {"a":
					// ["b","c"]} stores a → [b, c], using the values gathered by beginElement. A
					// property without values gets an empty vector.
					this.definitions.put(name, this.currentValues != null ? this.currentValues : new Vector<String>());
					this.currentValues = null;
				}
			} else if (this.currentToken == TOKEN_ROOT) {
				// schema complete, collect it
				try {
					// Stack.peek throws EmptyStackException on an empty stack, which moves control
					// to the catch block below.
					this.schemas.add(this.nodeStack.peek().getTable());
					this.nodeStack.pop();
					this.inSchema = false;
				} catch (EmptyStackException e) {
					// With nothing stacked, the schema is the node still open. inSchema goes false
					// either way, so the next schema must again pass beginSchema.
					this.schemas.add(this.currentNode);
					this.currentNode = null;
					this.inSchema = false;
				}
			} else {
				storeScalar(name);
			}
		} else if (this.currentToken == this.previousToken && !this.repeatFlag) {
			// The container keyword is closing itself. The finished child is attached, and
			// currentKey returns to the enclosing entry's name.
			storeValue(name);
			if (this.previousToken == this.currentToken) {
				this.currentKey = this.nodeStack.peek().getName();
				this.previousToken = classifyToken(this.currentKey);
			}
		} else if ((this.currentPath.endsWith(this.currentKey + "/" + (StringUtil2.isEmpty(name) ? "~empty~" : name)) && !isContainerToken(this.currentToken)
				&& (!isValueKeyword(name) || isValueKeyword(name) && isClosingBrace(this.currentName)))
				|| this.repeatFlag) {
			if (this.currentToken == TOKEN_REF) {
				// A closing "$ref" directly under currentKey stores its resolved pointer before
				// the node is attached.
				this.currentNode.ref = resolveReference();
			}
			storeValue(name);
			// After attaching, later values fall to the stack top until another node opens.
			this.currentNode = null;
		} else if (isCombinatorToken(this.previousToken)) {
			// Inside allOf, anyOf or oneOf, a node or stacked entry whose path equals the current
			// path is attached. Anything else is a keyword value of the enclosing schema.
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
		// The top entry is popped only when it is complete: it matches currentKey and this name,
		// or it is bound under an empty name, its table path equals the current path, and no node
		// is open.
		if (((this.nodeStack.peek().getName().equals(this.currentKey) && this.nodeStack.peek().alias.equals(name))
				|| (this.nodeStack.peek().alias.equals(this.nodeStack.peek().name)
				&& this.currentPath.endsWith("~empty~"))
			) && this.nodeStack.peek().table.path.equals(this.currentPath) && this.currentNode == null) {
			JsonSchemaNode val = this.nodeStack.peek().getTable();
			this.nodeStack.pop();
			// After the pop, the new top is the parent, and previousToken selects the relation.
			// For any other previousToken the popped node is attached nowhere.
			if (this.previousToken == TOKEN_PROPERTIES) {
				this.nodeStack.peek().addProperty(val);
			} else if (this.previousToken == TOKEN_ITEMS) {
				this.nodeStack.peek().addItem(val);
			} else if (this.previousToken == TOKEN_DEFINITIONS) {
				// Definitions are keyed by the current path rather than the bare name.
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
				// An open node is attached to the stack top by the same previousToken rule, then
				// cleared.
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
			this.currentNode = null;
		}
	}
	
	
	
	private void storeScalar(String name) {
		// Writes one keyword value into the open node, or else into the stack top's table. When
		// neither exists the value is ignored.
		if (this.currentNode != null) {
			if (this.currentToken == TOKEN_TYPE) {
				// An empty scalar means the type arrived as an array. Example: "type":
				// ["string","null"] stores the collected [string, null], and an empty collection
				// stores null.
				if (StringUtil2.isEmpty(this.currentValue)) {
					this.currentNode.types = this.currentValues != null && this.currentValues.size() > 0 ? this.currentValues : null;
					this.currentValues = null;
				} else {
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
				// The collected names become required, and a missing or empty list becomes null.
				this.currentNode.required = this.currentValues != null && this.currentValues.size() > 0 ? this.currentValues : null;
				this.currentValues = null;
			} else if (this.currentToken == TOKEN_REF) {
				this.currentNode.ref = resolveReference();
			} else if (isValueKeyword(name)) {
				// Keywords from valueKeywords that have no field of their own land in constraints,
				// for example "pattern".
				this.currentNode.constraints.put(name, this.currentValue);
			} else if (!isClosingBrace(name) && !name.equals("]") && !name.equals("") && !isClosingBrace(this.currentName)) {
				// currentValue() falls back to the collected array as text when the scalar is
				// empty.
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
				// The stack-top branch goes through ColumnBinding's addConstraint and
				// addOtherKeyword rather than writing the table's maps directly.
				this.nodeStack.peek().addConstraint(name, this.currentValue);
			} else if (!isClosingBrace(name) && !name.equals("]") && !name.equals("") && !isClosingBrace(this.currentName)) {
				this.nodeStack.peek().addOtherKeyword(name, currentValue());
				this.currentValues = null;
			}
		}
	}
	
	
	
	private void beginSchema(String name) {
		// A root keyword, or a path equal to rootPath, opens an unnamed schema node. Any node
		// still open from before is appended to schemas first.
		if (this.currentToken == TOKEN_ROOT || this.rootPath.equals(this.currentPath)) {
			if (this.currentNode != null) {
				this.schemas.add(this.currentNode);
			}
			this.currentNode = new JsonSchemaNode();
			this.currentNode.path = this.currentPath;
			this.inSchema = true;
			this.currentKey = "root";
			// previousToken 0 is TOKEN_ROOT. Repeat tracking restarts so that depths from an
			// earlier schema do not apply.
			this.previousToken = 0;
			this.repeatDepths = new Vector<Integer>();
			this.repeatPaths = new Hashtable<String, Integer>();
		} else {
			// Otherwise only a direct child of rootPath starts a schema, and never a "$ref".
			// Example: with rootPath "/json/$jsonSchema", the name "person" at
			// "/json/$jsonSchema/person" opens a node named "person".
			if (!(this.rootPath + "/" + name).equals(this.currentPath) || this.currentToken == TOKEN_REF) {
				return;
			}
			if (this.currentNode != null) {
				this.schemas.add(this.currentNode);
			}
			this.currentNode = new JsonSchemaNode();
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
		// Every "#" is replaced by the path of the bottom stack entry, the first one pushed, or by
		// the open node's path when the stack is empty. Example: "#/$defs/addr" under
		// "/json/$jsonSchema" becomes "/json/$jsonSchema/$defs/addr".
		return this.currentValue.replace("#", this.nodeStack.size() == 0 ? this.currentNode.path : this.nodeStack.get(0).table.path);
	}
	
	private void recordRepeatDepth(int depth) {
		// Keeps the first depth recorded for a path.
		if (!this.repeatPaths.containsKey(this.currentPath)) {
			this.repeatPaths.put(this.currentPath, depth);
		}
	}
	
	
	//------------------------------------------------------------------------
	private boolean isRepeatAt(int depth) {
		// Returns true only when the depth is a recorded repeat level and the first repeatPaths
		// key accepted by StringUtil2.matches maps to that depth. Hashtable enumeration order
		// decides which key is tried first.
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
		if (tok == TOKEN_OPEN_BRACE) {
			this.depth++;
		} else if (tok == TOKEN_CLOSE_BRACE) {
			this.depth--;
		}
	}
	
	
	private void updateRepeatFlag() {
		// Example: "properties" records depth 1. After the next "{" raises depth to 1 while
		// previousToken is still properties, the flag becomes true.
		if (this.repeatDepths.contains(this.depth) && this.previousToken == TOKEN_PROPERTIES) {
			this.repeatFlag = true;
		} else {
			this.repeatFlag = false;
		}
	}
	
	
	private String currentValue() {
		// Returns the scalar if it is non-empty, else the collected values as Vector text such as
		// "[a, b]", else "".
		return StringUtil2.isEmpty(this.currentValue) ? this.currentValues != null && this.currentValues.size() > 0 ? this.currentValues.toString() : "" : this.currentValue;
	}
	
	
	private boolean isPropertyContainer() {
		// Only these two containers hold named entries, so only they record repeat levels in
		// matchPath.
		return this.currentToken == TOKEN_PROPERTIES || this.currentToken == TOKEN_DEPENDENT_SCHEMAS;
	}
	
	
	private int classifyToken(String k) {
		// Returns literals that must match the TOKEN_ constants. "root" maps to the root token
		// because beginSchema sets currentKey to that word.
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
		// TOKEN_PROPERTIES is excluded here, so callers test it separately where it should also
		// count.
		return tok == TOKEN_DEPENDENT_SCHEMAS
				|| tok == TOKEN_DEFINITIONS
				|| tok == TOKEN_ITEMS
				|| tok == TOKEN_ALL_OF
				|| tok == TOKEN_ANY_OF
				|| tok == TOKEN_ONE_OF
				|| tok == TOKEN_CHILDREN
				|| tok == TOKEN_CONTAINS;
	}
	
	
	/**
	 * The combinator subset, which findPathMatch treats specially when matching paths.
	 */
	private boolean isCombinatorToken(int tok) {
		return tok == TOKEN_ALL_OF
				|| tok == TOKEN_ANY_OF
				|| tok == TOKEN_ONE_OF;
	}
	
	
	private boolean isValueKeyword(String keyword) {
		return this.valueKeywords.contains(keyword);
	}
	
	
	private void initKeywordLists() {
		// Several names, such as "minimum", "title" and "type", appear in both lists. They leave a
		// node unnamed and are also treated as value keywords.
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
	
	
	
	//------------------------------------------------------------------------
	/**
	 * Reads a JSON Schema document for the schema loader. The root's properties become the
	 * top-level nodes in document order. An object holding only values and objects of values
	 * (composites) is a segment, its properties the elements; an object holding deeper objects or
	 * an array of objects is a loop, and so is an array of objects that hold objects. Local "$ref"
	 * pointers ("#/...") are followed, but a schema is not expanded again inside itself.
	 * 
	 * @param name  the schema file, read when stream is null
	 * @param stream  the schema text, or null
	 * @param mapFile  the schema dictionary file; not used for JSON schemas
	 * @return  the schema as a procedure: name, type, nodes and segment definitions
	 */
	static JsonSchemaDefinition read(String name, InputStream stream, String mapFile) throws SqlException {
		// Schema text comes from the stream when one is given, and otherwise from the named file.
		String text;
		try {
			if (stream == null) {
				// With neither a stream nor a name there is nothing to read, so error 1044 is
				// raised.
				if (StringUtil2.isEmpty(name)) {
					throw new SqlException(1044, "Cannot find schema.");
				}
				InputStream in = new FileInputStream(name);
				try {
					text = readText(in);
				} finally {
					// The file is closed even when reading fails. A stream passed in by the caller
					// is left to that caller.
					in.close();
				}
			} else {
				text = readText(stream);
			}
		} catch (IOException e) {
			// Read failures are reported as error 1044, naming the file or "stream".
			throw new SqlException(e, 1044, "Could not read schema " + (name == null ? "stream" : name) + ": " + e.getMessage());
		}
		
		SchemaDocument document = new SchemaDocument(text);
		JsonSchemaDefinition procedure = new JsonSchemaDefinition();
		// The title names the schema; without one the file name without folder and extension does.
		String title = SchemaDocument.stringValue(document.root.get("title"));
		if (!StringUtil2.isEmpty(title)) {
			procedure.setName(title);
		} else if (name != null) {
			// The folder part is cut at the last slash of either kind. Example:
			// "C:\schemas\order.v2.json" gives "order.v2.json", then "order.v2". A name whose
			// first dot is at position 0, such as ".x", is kept whole.
			String fileName = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
			procedure.setName(fileName.indexOf('.') > 0 ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName);
		}
		procedure.setType(document.typeOf(document.root));
		
		// The root is always a loop: each of its properties is a top-level node.
		Map<String, Object> top = document.element(document.root);
		// When the root is an array, element gives its items schema, so both properties and
		// required come from the items.
		List<Object> required = SchemaDocument.listValue(top.get("required"));
		for (Map.Entry<String, Object> entry : document.properties(top).entrySet()) {
			// A root property listed in required gets a minimum of 1 unless it is an array.
			procedure.addParameter(document.buildNode(procedure, entry.getKey(), document.asSchema(entry.getValue()), required.contains(entry.getKey())));
		}
		return procedure;
	}
	
	
	private static String readText(InputStream in) throws IOException {
		// Bytes are decoded as UTF-8. A byte-order mark survives as the first character and is
		// skipped by SchemaDocument.
		Reader reader = new InputStreamReader(in, "UTF-8");
		StringBuilder buffer = new StringBuilder();
		char[] chunk = new char[4096];
		int count;
		// read returns -1 at the end of the stream, which ends the loop.
		while ((count = reader.read(chunk)) > 0) {
			buffer.append(chunk, 0, count);
		}
		return buffer.toString();
	}
	
	
	
	/**
	 * A JSON Schema document parsed into ordered maps (objects), lists (arrays), strings,
	 * BigDecimal numbers, Booleans and nulls, with the walk that turns it into loops, segments and
	 * elements.
	 */
	private static class SchemaDocument {
		
		/**
		 * The document's parse position and the set of schemas being expanded are shared by the
		 * parser and by the recursive walk.
		 */
		private String						text;  // the document text
		private int							pos = 0;  // parse position in the text
		private Map<String, Object>			root;  // the root schema object
		/**
		 * Keyed by identity, so two equal-looking schemas are distinct and only the very map being
		 * expanded hides its properties.
		 */
		private IdentityHashMap<Map<String, Object>, Boolean>	open = new IdentityHashMap<Map<String, Object>, Boolean>();  // schemas being expanded
		
		
		SchemaDocument(String text) throws SqlException {
			this.text = text;
			// A leading byte-order mark is skipped by starting the parse at index 1.
			if (this.text.startsWith("\uFEFF")) {
				this.pos = 1;
			}
			Object value = parseValue();
			skipSpace();
			// Anything but whitespace after the first value is an error, so "{} {}" is rejected.
			if (this.pos < this.text.length()) {
				throw error("unexpected text after the schema");
			}
			if (!(value instanceof Map)) {
				throw StringUtil3.genericError("Invalid JSON schema: the root must be an object.");
			}
			this.root = asMap(value);
		}
		
		
		//------------------------------------------------------------------------
		/**
		 * A schema node: a loop with child nodes, or a segment whose definition is added to the
		 * procedure under the node's name (the first definition of a name is kept).
		 */
		SchemaNode buildNode(JsonSchemaDefinition procedure, String name, Map<String, Object> schema, boolean required) throws SqlException {
			// Nillable when "null" is among the types. Example:
			// {"type":["array","null"],"minItems":1} gives nillable, minOccurs 1 and maxOccurs 0.
			SchemaNode node = new SchemaNode();
			node.setName(name);
			node.setNillable(hasType(schema, "null"));
			if (isArray(schema)) {
				// 0 means no limit
				node.setMinOccurs(intValue(schema.get("minItems"), 0));
				node.setMaxOccurs(intValue(schema.get("maxItems"), 0));
			} else {
				// A non-array node occurs exactly once when required, and at most once otherwise.
				node.setMinOccurs(required ? 1 : 0);
				node.setMaxOccurs(1);
			}
			
			Map<String, Object> target = element(schema);
			Map<String, Object> props = properties(target);
			// a repeated object holding objects is a loop rather than a segment with composites
			if (isLoop(props) || (isArray(schema) && height(target) > 1)) {
				List<Object> childRequired = listValue(target.get("required"));
				// Marking the target makes properties() return nothing for it during the
				// recursion. Example: a node whose property is {"$ref":"#/$defs/node"}, pointing
				// back to itself, becomes a leaf there instead of expanding forever.
				this.open.put(target, Boolean.TRUE);
				for (Map.Entry<String, Object> entry : props.entrySet()) {
					node.addChild(buildNode(procedure, entry.getKey(), asSchema(entry.getValue()), childRequired.contains(entry.getKey())));
				}
				this.open.remove(target);
			} else if (procedure.findByName(name) == null) {
				ResultSetInfo segment = new ResultSetInfo(name);
				// A missing title gives an empty alias.
				segment.setAlias(stringValue(target.get("title")));
				if (props.isEmpty()) {
					// a plain value under a loop is a segment of one element
					segment.addColumn(buildColumn(name, schema, required));
				} else {
					// Each property becomes a column, required when its key appears in the
					// object's required list.
					List<Object> columnRequired = listValue(target.get("required"));
					for (Map.Entry<String, Object> entry : props.entrySet()) {
						segment.addColumn(buildColumn(entry.getKey(), asSchema(entry.getValue()), columnRequired.contains(entry.getKey())));
					}
				}
				procedure.addResultSet(segment);
			}
			return node;
		}
		
		
		/**
		 * An element: simple, or composite when its schema is an object with properties.
		 */
		SchemaColumn buildColumn(String name, Map<String, Object> schema, boolean required) throws SqlException {
			SchemaColumn column = new SchemaColumn();
			column.setName(name);
			column.setAlias(stringValue(schema.get("title")));
			column.setComment(stringValue(schema.get("description")));
			column.setOptional(!required);
			// For an array element, the level is the most occurrences from maxItems.
			if (isArray(schema)) {
				// the most occurrences; 0 means no limit
				column.setLevel(intValue(schema.get("maxItems"), 0));
			}
			
			Map<String, Object> target = element(schema);
			Map<String, Object> props = properties(target);
			// An object with properties becomes a composite of child columns, with the same guard
			// against re-expanding itself.
			if (!props.isEmpty()) {
				List<Object> childRequired = listValue(target.get("required"));
				this.open.put(target, Boolean.TRUE);
				for (Map.Entry<String, Object> entry : props.entrySet()) {
					column.addChild(buildColumn(entry.getKey(), asSchema(entry.getValue()), childRequired.contains(entry.getKey())));
				}
				this.open.remove(target);
			} else {
				column.setType(elementType(target));
				if (target.containsKey("default")) {
					column.setDefaultValue(stringValue(target.get("default")));
				}
				// A missing maxLength gives 0. The length option is added only when either bound
				// is present, with minLength defaulting to 0. Example: {"maxLength":10} gives
				// addOption(0, 10).
				int maxLength = intValue(target.get("maxLength"), 0);
				column.setMaxLength(maxLength);
				if (target.containsKey("minLength") || target.containsKey("maxLength")) {
					column.addOption(intValue(target.get("minLength"), 0), maxLength);
				}
			}
			return column;
		}
		
		
		// A segment holds only values and objects of values; anything deeper, or an array of
		// objects, makes a loop.
		private boolean isLoop(Map<String, Object> props) throws SqlException {
			// Example: properties a: {"type":"string"} and b: {"properties":{"c":{}}} have heights
			// 0 and 1, so the object is a segment. Adding an array of objects, or an object of
			// objects, makes it a loop.
			for (Object value : props.values()) {
				Map<String, Object> schema = asSchema(value);
				if (isArray(schema) && !properties(element(schema)).isEmpty()) {
					return true;
				}
				if (height(schema) > 1) {
					return true;
				}
			}
			return false;
		}
		
		
		// 0 for a value, 1 for an object of values, 2 for an object holding such objects, ...
		private int height(Map<String, Object> schema) throws SqlException {
			// Example: {"properties":{"a":{"properties":{"b":{}}}}} has height 2, because b is 0
			// and a is 1. A schema hidden by open counts as a value.
			Map<String, Object> target = element(schema);
			Map<String, Object> props = properties(target);
			if (props.isEmpty()) {
				return 0;
			}
			this.open.put(target, Boolean.TRUE);
			int most = 0;
			for (Object value : props.values()) {
				most = Math.max(most, height(asSchema(value)));
			}
			this.open.remove(target);
			return most + 1;
		}
		
		
		// The element type code name of a simple element, from "enum", "type" and "format".
		private String elementType(Map<String, Object> schema) {
			// The order of checks decides the result. enum or boolean gives ID before anything
			// else. Example: {"type":"integer","format":"date"} gives N, not DT. Anything
			// unmatched is AN.
			String type = typeOf(schema);
			String format = stringValue(schema.get("format"));
			if (schema.containsKey("enum") || type.equals("boolean")) {
				return "ID";
			} else if (type.equals("integer")) {
				return "N";
			} else if (type.equals("number")) {
				return "R";
			} else if (format.equals("date")) {
				return "DT";
			} else if (format.equals("time")) {
				return "TM";
			} else if (schema.containsKey("contentEncoding")) {
				return "B";
			}
			return "AN";
		}
		
		
		//------------------------------------------------------------------------
		// The first type named by "type" other than "null", or "".
		String typeOf(Map<String, Object> schema) {
			// Example: ["null","string"] gives "string" and ["null"] gives "". A missing type
			// gives "" through stringValue.
			Object type = schema.get("type");
			if (type instanceof List) {
				for (Object item : (List<?>) type) {
					if (item instanceof String && !item.equals("null")) {
						return (String) item;
					}
				}
				return "";
			}
			return stringValue(type);
		}
		
		
		private boolean hasType(Map<String, Object> schema, String name) {
			Object type = schema.get("type");
			// The type matches as a single string or as a member of a type list.
			return name.equals(type) || (type instanceof List && ((List<?>) type).contains(name));
		}
		
		
		private boolean isArray(Map<String, Object> schema) {
			// An array is declared by type, or by items being an object. An items list on its own
			// does not count.
			return hasType(schema, "array") || schema.get("items") instanceof Map;
		}
		
		
		// The schema of the values: the items of an array, else the schema itself.
		Map<String, Object> element(Map<String, Object> schema) throws SqlException {
			if (isArray(schema)) {
				// An array whose items are not an object yields an empty schema through asSchema.
				return asSchema(schema.get("items"));
			}
			return schema;
		}
		
		
		// A schema being expanded further up (a reference back to it) has no properties here.
		Map<String, Object> properties(Map<String, Object> schema) {
			Object props = schema.get("properties");
			// The document's own map is returned when present. A missing, non-object or currently
			// expanding properties gives a fresh empty map.
			return props instanceof Map && !this.open.containsKey(schema) ? asMap(props) : new LinkedHashMap<String, Object>();
		}
		
		
		/**
		 * The schema an object value stands for, following "$ref" pointers into this document; a
		 * value that is no object (e.g. the schema "true") is an empty schema.
		 */
		Map<String, Object> asSchema(Object value) throws SqlException {
			// A value that is not an object, such as true, becomes a fresh empty schema.
			if (!(value instanceof Map)) {
				return new LinkedHashMap<String, Object>();
			}
			Map<String, Object> schema = asMap(value);
			int hops = 0;
			// The whole schema is replaced by the referenced one, so keywords beside "$ref" are
			// not kept. Chains of references are followed in turn.
			while (schema.get("$ref") instanceof String) {
				String ref = (String) schema.get("$ref");
				// Only pointers into this document are followed. Because || short-circuits, hops
				// counts only local pointers, so a cycle such as a → b → a fails after 100 hops
				// instead of looping.
				if (!ref.startsWith("#") || ++hops > 100) {
					throw StringUtil3.genericError("Could not resolve schema reference " + ref);
				}
				Object target = this.root;
				for (String part : ref.substring(1).split("/")) {
					// Empty segments are skipped, so "#" and "#/" both resolve to the root.
					if (part.length() == 0) {
						continue;
					}
					// JSON Pointer unescaping: "~1" becomes "/" before "~0" becomes "~". Example:
					// "#/$defs/a~1b" looks up "a/b".
					part = part.replace("~1", "/").replace("~0", "~");
					if (target instanceof Map) {
						target = ((Map<?, ?>) target).get(part);
					} else if (target instanceof List && part.matches("\\d+") && Integer.parseInt(part) < ((List<?>) target).size()) {
						target = ((List<?>) target).get(Integer.parseInt(part));
					} else {
						target = null;
					}
				}
				if (!(target instanceof Map)) {
					throw StringUtil3.genericError("Could not resolve schema reference " + ref);
				}
				schema = asMap(target);
			}
			return schema;
		}
		
		
		@SuppressWarnings("unchecked")
		private static Map<String, Object> asMap(Object value) {
			return (Map<String, Object>) value;
		}
		
		
		@SuppressWarnings("unchecked")
		static List<Object> listValue(Object value) {
			// A missing or non-list value gives a new empty list, so contains checks on it return
			// false.
			return value instanceof List ? (List<Object>) value : new ArrayList<Object>();
		}
		
		
		static String stringValue(Object value) {
			if (value == null || value instanceof Map || value instanceof List) {
				return "";
			} else if (value instanceof BigDecimal) {
				// toPlainString avoids exponent notation. Example: 1E+2 becomes "100".
				return ((BigDecimal) value).toPlainString();
			}
			return value.toString();
		}
		
		
		private static int intValue(Object value, int defaultValue) {
			// BigDecimal.intValue drops any fraction, so 2.7 becomes 2. Any non-number gives the
			// default.
			return value instanceof BigDecimal ? ((BigDecimal) value).intValue() : defaultValue;
		}
		
		
		//------------------------------------------------------------------------
		// recursive descent over the text
		private Object parseValue() throws SqlException {
			skipSpace();
			if (this.pos >= this.text.length()) {
				throw error("unexpected end of text");
			}
			char c = this.text.charAt(this.pos);
			// Literals are matched by prefix only, and anything that is not an object, array,
			// string or literal is parsed as a number.
			if (c == '{') {
				return parseObject();
			} else if (c == '[') {
				return parseArray();
			} else if (c == '"') {
				return parseString();
			} else if (this.text.startsWith("true", this.pos)) {
				this.pos += 4;
				return Boolean.TRUE;
			} else if (this.text.startsWith("false", this.pos)) {
				this.pos += 5;
				return Boolean.FALSE;
			} else if (this.text.startsWith("null", this.pos)) {
				this.pos += 4;
				// JSON null becomes Java null, so an object key can hold a null value.
				return null;
			}
			return parseNumber();
		}
		
		
		private Map<String, Object> parseObject() throws SqlException {
			// LinkedHashMap keeps keys in document order, which is why properties become nodes and
			// columns in order. A duplicate key keeps its first position but takes the later
			// value.
			Map<String, Object> object = new LinkedHashMap<String, Object>();
			this.pos++;
			skipSpace();
			if (peek() == '}') {
				this.pos++;
				return object;
			}
			while (true) {
				skipSpace();
				if (peek() != '"') {
					throw error("expected a property name");
				}
				String key = parseString();
				skipSpace();
				expect(':');
				object.put(key, parseValue());
				skipSpace();
				if (peek() == ',') {
					this.pos++;
				} else {
					expect('}');
					return object;
				}
			}
		}
		
		
		private List<Object> parseArray() throws SqlException {
			List<Object> array = new ArrayList<Object>();
			this.pos++;
			skipSpace();
			// An empty array is accepted directly, and a trailing comma fails when the next value
			// is parsed.
			if (peek() == ']') {
				this.pos++;
				return array;
			}
			while (true) {
				array.add(parseValue());
				skipSpace();
				if (peek() == ',') {
					this.pos++;
				} else {
					expect(']');
					return array;
				}
			}
		}
		
		
		private String parseString() throws SqlException {
			StringBuilder buffer = new StringBuilder();
			this.pos++;
			while (this.pos < this.text.length()) {
				char c = this.text.charAt(this.pos++);
				if (c == '"') {
					return buffer.toString();
				} else if (c != '\\') {
					buffer.append(c);
				} else if (this.pos < this.text.length()) {
					// Known escapes are mapped, and any other escaped character, such as \" or \/,
					// is kept as itself.
					char e = this.text.charAt(this.pos++);
					if (e == 'n') {
						buffer.append('\n');
					} else if (e == 't') {
						buffer.append('\t');
					} else if (e == 'r') {
						buffer.append('\r');
					} else if (e == 'b') {
						buffer.append('\b');
					} else if (e == 'f') {
						buffer.append('\f');
					} else if (e == 'u') {
						if (this.pos + 4 > this.text.length()) {
							throw error("bad \\u escape");
						}
						try {
							// Four hex digits form one char, so a surrogate pair arrives as two
							// escapes that combine in the string.
							buffer.append((char) Integer.parseInt(this.text.substring(this.pos, this.pos + 4), 16));
						} catch (NumberFormatException ex) {
							throw error("bad \\u escape");
						}
						this.pos += 4;
					} else {
						buffer.append(e);
					}
				}
			}
			throw error("unterminated string");
		}
		
		
		private BigDecimal parseNumber() throws SqlException {
			int start = this.pos;
			// Scans the widest run of number characters, then lets BigDecimal judge it. Example:
			// "1.2.3" fails, and so does an empty run before an unknown character.
			while (this.pos < this.text.length() && "+-0123456789.eE".indexOf(this.text.charAt(this.pos)) >= 0) {
				this.pos++;
			}
			try {
				return new BigDecimal(this.text.substring(start, this.pos));
			} catch (NumberFormatException ex) {
				// The position is reset so the error points at the start of the bad token.
				this.pos = start;
				throw error("unexpected character");
			}
		}
		
		
		private void skipSpace() {
			while (this.pos < this.text.length() && Character.isWhitespace(this.text.charAt(this.pos))) {
				this.pos++;
			}
		}
		
		
		private char peek() {
			// '\0' at the end makes comparisons fail into a parse error rather than an index
			// exception.
			return this.pos < this.text.length() ? this.text.charAt(this.pos) : '\0';
		}
		
		
		private void expect(char c) throws SqlException {
			if (peek() != c) {
				throw error("expected '" + c + "'");
			}
			this.pos++;
		}
		
		
		private SqlException error(String message) {
			// The reported position is a character offset that counts a skipped byte-order mark.
			return StringUtil3.genericError("Invalid JSON schema: " + message + " at position " + this.pos + ".");
		}
	}
	
}
