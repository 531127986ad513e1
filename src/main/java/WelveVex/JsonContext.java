/*
 * Builds a JsonNode2 tree from nested start and end calls and renders it as text. current points
 * at the node being filled: startObject and startArray add a child under it and descend, the end
 * calls climb back to its owner, and addAttribute adds a name and value leaf to it. The first
 * start call creates the root and must come before any other call, since the rest dereference
 * current. contextType records the shape of the root, and empty turns false on each start and true
 * when the root itself is ended.
 */
package WelveVex;

class JsonContext
{
    /**
     * Kinds reported by getContextType; the start methods set them from the shape of the root.
     */
    public static int CONTEXT_OBJECT = 0;
    public static int CONTEXT_ARRAY = 1;
    public static int CONTEXT_ROOT = 2;
    private String name;
    private int contextType;
    private JsonNode2 current;
    private boolean empty;
    private boolean indented;
    private boolean skipEmpty;
    
    /**
     * Uses skipEmpty true, so an empty root renders as an empty string.
     */
    public JsonContext(final String name, final boolean indented)
    {
        this(name, indented, true);
    }
    
    public JsonContext(final String name, final boolean indented, final boolean skipEmpty)
    {
        super();
        this.name = "";
        this.contextType = JsonContext.CONTEXT_ARRAY;
        this.current = null;
        this.empty = true;
        this.indented = true;
        this.skipEmpty = true;
        this.name = name;
        this.indented = indented;
        this.skipEmpty = skipEmpty;
    }
    
    public int getContextType()
    {
        return this.contextType;
    }
    
    public String getName()
    {
        return this.name;
    }
    
    public boolean isEmpty()
    {
        return this.empty;
    }
    
    @Override
    public String toString()
    {
        final StringBuilder builder = new StringBuilder();
        // Rendering starts at current, so unless finish has run, only the subtree still open is
        // rendered.
        this.current.appendTo("", builder, this.indented);
        // an empty array or object is rendered as nothing when requested
        if (this.skipEmpty)
        {
            // Only exactly "[]" or "{}" is turned into an empty string; any longer text is
            // returned as built.
            if (builder.length() == 2)
            {
                if (builder.charAt(0) == '[' && builder.charAt(1) == ']')
                {
                    return "";
                }
                if (builder.charAt(0) == '{' && builder.charAt(1) == '}')
                {
                    return "";
                }
            }
        }
        return builder.toString();
    }
    
    public void finish() throws DatabaseException
    {
        // Levels still open are closed, so current is the root again and renders the whole tree.
        while (this.current.getOwner() != null)
        {
            this.current = this.current.getOwner();
        }
    }
    
    public void startObject(final String name) throws DatabaseException
    {
        if (this.current == null)
        {
            this.current = new JsonNode2(JsonNode2.TYPE_OBJECT);
            // A root object sets contextType to CONTEXT_ARRAY and a root array sets
            // CONTEXT_OBJECT; an array opened directly inside a root object switches it to
            // CONTEXT_ROOT.
            this.contextType = JsonContext.CONTEXT_ARRAY;
        }
        else
        {
            final JsonNode2 child = new JsonNode2(JsonNode2.TYPE_OBJECT);
            child.setOwner(this.current);
            this.current.addChild(child);
            this.current = child;
        }
        this.current.setName(name);
        this.empty = false;
    }
    
    public void endObject() throws DatabaseException
    {
        // Ending the root keeps current on it, so the tree can still be rendered, and marks the
        // context empty; a later start call then adds a child under that root rather than creating
        // a new one.
        if (this.current.getOwner() != null)
        {
            this.current = this.current.getOwner();
        }
        else
        {
            this.empty = true;
        }
    }
    
    public void startArray(final String name) throws DatabaseException
    {
        if (this.current == null)
        {
            this.current = new JsonNode2(JsonNode2.TYPE_ARRAY);
            this.contextType = JsonContext.CONTEXT_OBJECT;
        }
        else
        {
            if (this.current.getOwner() == null && this.current.getNodeType() == JsonNode2.TYPE_OBJECT)
            {
                this.contextType = JsonContext.CONTEXT_ROOT;
            }
            final JsonNode2 child = new JsonNode2(JsonNode2.TYPE_ARRAY);
            child.setOwner(this.current);
            this.current.addChild(child);
            this.current = child;
        }
        this.current.setName(name);
        this.empty = false;
    }
    
    public void endArray() throws DatabaseException
    {
        if (this.current.getOwner() != null)
        {
            this.current = this.current.getOwner();
        }
        else
        {
            this.empty = true;
        }
    }
    
    public void addAttribute(final String name, final String value) throws DatabaseException
    {
        // current stays where it is, so several attributes can follow one start call and all land
        // in the same node.
        final JsonNode2 child = new JsonNode2(JsonNode2.TYPE_VALUE, name, value);
        this.current.addChild(child);
    }
}
