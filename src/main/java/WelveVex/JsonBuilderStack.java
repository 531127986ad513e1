package WelveVex;

import java.util.ArrayList;

/**
 * Stack of JSON builders, one per open target path. Every scope opened or closed and every member
 * written goes to each builder on the stack, so an outer path's text holds what the inner ones
 * collect; the top one is complete once its own root scope has closed.
 */
class JsonBuilderStack
{
	private ArrayList<JsonContext> contexts = new ArrayList<JsonContext>();
	private boolean autoIndent = false;
	private boolean autoClose = false;

	public void setAutoIndent(boolean value)
	{
		autoIndent = value;
	}

	// With autoClose on, levels still open are closed before the top builder is rendered.
	public void setAutoClose(boolean value)
	{
		autoClose = value;
	}

	public boolean isEmpty()
	{
		return contexts.isEmpty();
	}

	public void push(String name)
	{
		contexts.add(new JsonContext(name, autoIndent));
	}

	public void begin(String name)
	{
		push(name);
	}

	public void pop()
	{
		contexts.remove(contexts.size() - 1);
	}

	public void reset()
	{
		contexts.clear();
	}

	public String getCurrentName()
	{
		return contexts.get(contexts.size() - 1).getName();
	}

	public String getName()
	{
		return getCurrentName();
	}

	// A builder is empty until its first scope opens and again once that root scope closes.
	public boolean isCurrentComplete()
	{
		return contexts.get(contexts.size() - 1).isEmpty();
	}

	public boolean isComplete()
	{
		return isCurrentComplete();
	}

	public String describeCurrent() throws DatabaseException
	{
		JsonContext top = contexts.get(contexts.size() - 1);
		if (autoClose)
			top.finish();
		return top.toString();
	}

	public String getValue() throws DatabaseException
	{
		return describeCurrent();
	}

	public void openAll(String name) throws DatabaseException
	{
		for (int i = 0; i < contexts.size(); i++)
			contexts.get(i).startArray(name);
	}

	public void writeAllText(String name) throws DatabaseException
	{
		for (int i = 0; i < contexts.size(); i++)
			contexts.get(i).startObject(name);
	}

	public void resetAll() throws DatabaseException
	{
		for (int i = 0; i < contexts.size(); i++)
			contexts.get(i).endArray();
	}

	public void endAll() throws DatabaseException
	{
		for (int i = 0; i < contexts.size(); i++)
			contexts.get(i).endObject();
	}

	public void setAllAttribute(String name, String value) throws DatabaseException
	{
		for (int i = 0; i < contexts.size(); i++)
			contexts.get(i).addAttribute(name, value);
	}

	public void openArray(String name) throws DatabaseException
	{
		openAll(name);
	}

	public void openObject(String name) throws DatabaseException
	{
		writeAllText(name);
	}

	public void closeArray() throws DatabaseException
	{
		resetAll();
	}

	public void closeObject() throws DatabaseException
	{
		endAll();
	}

	public void addMember(String name, String value) throws DatabaseException
	{
		setAllAttribute(name, value);
	}
}
