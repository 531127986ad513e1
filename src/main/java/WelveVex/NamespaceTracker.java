package WelveVex;

// Keeps track of namespaces on XML elements
class NamespaceTracker
{
    // Private member fields
    private int elementId; // Unique identifier for the current XML element
    private StringList elementNamespaces = new StringList(); // Namespaces defined for the current element
    private StringList declaredNamespaces = new StringList(); // Declared namespaces for the current element
    private StringList usedNamespaces = new StringList(); // Namespaces used by the current element

    // Constructor for the NamespaceTracker
    public NamespaceTracker()
    {
        this.reset(); // Initialize the tracker by resetting its state
    }

    // Reset clears all namespace tracking data, setting it to the initial state
    public void reset()
    {
        this.usedNamespaces.clear(); // Clear used namespaces list
        this.elementId = -1; // Reset element ID to an invalid state
        this.elementNamespaces.clear(); // Clear list of element namespaces
        this.declaredNamespaces.clear(); // Clear list of declared namespaces
    }

    // Get the unique ID of the current XML element
    public int getElementId()
    {
        return elementId; // Return the current element ID
    }

    // Set the unique ID for the XML element
    public void setElementId(int value)
    {
        this.elementId = value; // Set the element ID
    }

    // Copy the namespaces defined by the current element to the registry
    public void copyNamespacesTo(NamespaceFrame reg)
    {
        reg.copyAliases(elementNamespaces); // Copy aliases for element namespaces to the registry
        reg.copyValues(declaredNamespaces); // Copy declared namespaces to the registry
    }

    // Determine if a namespace prefix is defined within the current element scope
    public boolean isNamespaceDefined(String prefix, TextBuffer temp)
    {
        // Looks only in this element's two lists; enclosing scopes are not searched here.
        return NamespaceFrame.lookupAlias(elementNamespaces, declaredNamespaces, prefix, temp);
    }

    // Check if a namespace prefix is used by the current element
    public boolean isNamespaceUsed(String prefix)
    {
        // Matching goes through TextBuffer.textEquals, the same comparison removeUsedNamespace
        // uses.
        TextBuffer t = new TextBuffer(); // Create a new text buffer for searching
        t.set(prefix); // Put prefix into the text buffer
        for(int i = 0; i < this.usedNamespaces.size(); i++)
        {
            if(t.textEquals(this.usedNamespaces.get(i))) return true; // Return true if namespace is used
        }
        return false; // Return false if namespace is not used
    }

    // Get the number of namespaces used by the current element
    public int getUsedNamespaceCount()
    {
        return usedNamespaces.size(); // Return the size of the used namespaces list
    }

    // Add a namespace to the list of used namespaces if it's not already used
    public void addUsedNamespace(String prefix)
    {
        // Only add the namespace if it's not already used
        if(!isNamespaceUsed(prefix)) this.usedNamespaces.add(prefix); // Add prefix to used namespaces
    }

    // Remove a namespace from the list of used namespaces, if it exists
    public void removeUsedNamespace(String prefix)
    {
        // addUsedNamespace never stores a duplicate, so removing the first match found removes the
        // only copy.
        TextBuffer t = new TextBuffer(); // Create a new text buffer for searching
        t.set(prefix); // Put prefix into the text buffer
        for(int i = this.usedNamespaces.size() - 1; i >= 0; i--)
        {
            if(t.textEquals(this.usedNamespaces.get(i)))
            {
                this.usedNamespaces.remove(i); // Remove the namespace from used list
                break; // Exit loop after removing namespace
            }
        }
    }

    // Copy of the used namespaces into a provided StringList
    public void copyUsedNamespaces(StringList destination)
    {
        // Any previous contents of destination are discarded. The tracker's own list is not shared
        // with it.
        destination.clear(); // Clear the destination list before copying
        for(int i = 0; i < this.usedNamespaces.size(); i++)
        {
            destination.add(usedNamespaces.get(i)); // Copy each namespace to the destination list
        }
    }

    // Generate a string representation of the current tracker state
    @Override
    public String toString()
    {
        // declaredNamespaces are left out of this text.
        TextBuffer t = new TextBuffer(); // Create a new text buffer for output
        t.set("XmlElementId:"); // Start with identifier for element ID
        // Shows -1 after reset until setElementId is called.
        t.append(this.elementId + ""); // Append element ID
        t.append(" UsedNS:"); // Append label for used namespaces
        t.append(this.usedNamespaces.toString()); // Append used namespaces as string
        t.append(" EleNS:"); // Append label for element namespaces
        t.append(this.elementNamespaces.toString()); // Append element namespaces as string
        return t.toString(); // Return the accumulated string
    }
}
