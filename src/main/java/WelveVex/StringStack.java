package WelveVex;

/**
 * A stack of element names, each with a counter, plus a base level value.
 */
class StringStack
{
    private String[] names;
    private int[] counts;
    private int capacity;
    private int depth;
    private int baseLevel;

    /**
     * Initializes the <code>StringStack</code> to size 16.
     */
    public StringStack()
    {
        names = new String[16];
        counts = new int[16];
        capacity = 16;
        depth = 0;
        baseLevel = 0;
    }

    /**
     * Clears the <code>StringStack</code>.
     */
    public void clear()
    {
        // Only the depth is reset. The arrays and the base level are kept.
        depth = 0;
    }

    /**
     * Push a token onto the stack.
     *
     * @param aName the token to add to the end of the stack
     */
    public void push(String aName)
    {
        String[] tempNames;
        int[] tempCounts;

        // Doubling the capacity keeps pushes cheap on average, for example 16, then 32, then 64.
        // Both arrays grow together so their indexes stay aligned.
        if (depth == capacity)
        {
            capacity *= 2;
            tempNames = new String[capacity];
            System.arraycopy(names, 0, tempNames, 0, depth);
            names = tempNames;
            tempCounts = new int[capacity];
            System.arraycopy(counts, 0, tempCounts, 0, depth);
            counts = tempCounts;
        }
        names[depth] = aName;
        // Every new element starts with a count of 0.
        counts[depth] = 0;

        depth++;
    }

    /**
     * Pops the current token from the stack.
     */
    public void pop()
    {
        // There is no underflow check. Popping an empty stack makes depth negative, and later
        // current-element calls will throw.
        depth--;
    }

    /**
     * Set the base level.
     *
     * @param aLevel the new base level
     */
    public void setBaseLevel(int aLevel)
    {
        baseLevel = aLevel;
    }

    /**
     * @return Get the current base level.
     */
    public int getBaseLevel()
    {
        return baseLevel;
    }

    /**
     * Return the name of the current element.
     */
    public String getCurrentName()
    {
        // The current-element methods need depth of at least 1. On an empty stack, index -1 throws
        // ArrayIndexOutOfBoundsException.
        return names[depth - 1];
    }

    /**
     * Return the name of the element at the given index.
     *
     * @param aLevel index of the element, counted from the bottom of the stack
     * @return the element name
     */
    public String getName(int aLevel)
    {
        // Indexes are not checked against depth, so slots above the top can still return stale
        // entries.
        return names[aLevel];
    }

    /**
     * Set the counter for the current element.
     *
     * @param aCount the new counter value
     */
    public void setCount(int aCount)
    {
        counts[depth - 1] = aCount;
    }

    /**
     * Return the counter for the current element.
     *
     * @return current count
     */
    public int getCurrentCount()
    {
        return counts[depth - 1];
    }

    /**
     * Return the counter for the element at the given index.
     *
     * @param aLevel index of the element, counted from the bottom of the stack
     * @return the counter of that element
     */
    public int getCount(int aLevel)
    {
        return counts[aLevel];
    }

    /**
     * Increment the counter for the current element.
     */
    public void incrementCount()
    {
        counts[depth - 1]++;
    }

    /**
     * Return the current size of the stack.
     *
     * @return current size of stack
     */
    public int size()
    {
        return depth;
    }
}
