package WelveVex;

import java.util.Vector;

/**
* The headers of one MIME entity, as MessageHeader elements in their order.
*/
public class MimeHeaderList extends Vector
{
	public MimeHeaderList()
	{
		super();
	}

	/**
	* Copies the headers of the list in.
	* @param headers The MessageHeader elements to copy.
	* @param clearFirst Whether the headers held so far are dropped first.
	* @param unfold Whether folded values (CRLF followed by a space or tab) are joined into one line.
	*/
	public void load(Vector headers, boolean clearFirst, boolean unfold)
	{
		if (clearFirst)
			clear();

		for (int i = 0; i < headers.size(); i++)
		{
			MessageHeader h = (MessageHeader) headers.elementAt(i);
			String text = unfold ? MimeHeaders.unfoldLines(h.getText()) : h.getText();
			addElement(new MessageHeader(h.getName(), text));
		}
	}
}
