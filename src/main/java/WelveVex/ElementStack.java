package WelveVex;

import java.util.Vector;

/**
 * Stack of open element trees. Here top always equals frames.size() - 1, and -1 means empty.
 */
public class ElementStack{
    //means managed tags that not closed
    private Vector<ElementTree> frames;

    //top index
    private int top =-1;

    /** a flag to indicate if the tree need build */
    private boolean enabled = true;

    public ElementStack()
    {
        frames = new Vector<ElementTree>();
        top =-1;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean isEmpty()
    {
        return top < 0;
    }

    public int size()
    {
        return top + 1;
    }

    /**
     * push tag onto the stack
     */
    public void push(String tagValue)
    {
        frames.add(new ElementTree(tagValue, enabled));
        top ++;
    }
    
    public void pop() throws DatabaseException
    {
        frames.get(top).clear();
        frames.remove(top);
        top--;
    }

    public boolean isTopOpen()
    {
        if(top < 0)
            return false;
        
        ElementTree topFrame = frames.get(top);
        return topFrame.isAtRoot();
    }

    /**
     * Check if the given frame is on the vector
     * @param fram a frame to be check on the stack
     * @return
     */
    public boolean containsFrame(String fram)
    {
        for(int i=0; i<=top; i++)
        {
            if(frames.get(i).getName().equals(fram))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Retrieve the element at top
     * @return
     */
    public String peek()
    {
        return frames.get(top).getName();
    }

    /**
     * Retrieve the string of top element
     * @return
     */
    public String peekText()
    {
        return frames.get(top).toString();
    }

    /**
     * add tagValue to specified tag: identified by index
     * @param tagValue String
     * @param index index
     */
    public void appendAt(String tagValue, int index) throws DatabaseException
    {
        frames.get(index).push(tagValue);
    }

    /**
     * Add tagvalue to the opened tags
     * @param tagValue String
     */
    public void appendAll(String tagValue) throws DatabaseException
    {
        for(int i = 0; i<= top; i++)
            frames.get(i).push(tagValue);
    }

    public void finishAll() throws DatabaseException
    {
        for(int i = 0; i<= top; i++)
            frames.get(i).pop();
    }

    /**
     * update the managed tags by new tag value
     * @param tagName String
     * @param tagValue String
     */
    public void replaceAll(String tagName, String tagValue) throws DatabaseException
    {
        for(int i = 0; i<= top; i++)
            frames.get(i).setAttribute(tagName, tagValue);
    }

    /**
     * update the tag by new tag value
     * @param tagName String
     * @param tagValue String
     * @param index index
     */
    public void replaceAt(String tagName, String tagValue, int index) throws DatabaseException
    {
        frames.get(index).setAttribute(tagName, tagValue);
    }

    public void removeFromAll(String tagnameValue) throws DatabaseException
    {
        for(int i = 0; i<= top; i++)
            frames.get(i).setValue(tagnameValue);
    }

    /**
     * empty all elements of the stack
     */
    public void clear() throws DatabaseException
    {
        for(ElementTree child : frames)
            child.reset();
        
        frames.clear();
        top =-1;
    }

    /**
     * clear all the children
     * @throws DatabaseException
     */
    public void closeAll() throws DatabaseException
    {
        for(ElementTree child : frames)
            child.clear();
    }
}
