package WelveVex;

import java.util.Arrays;
import java.util.Vector;

/**
 * Renders the attributes of an item as an HTML table.
 * <p/>
 */
class HtmlTableFormatter2 implements TableFormatterPlugin {

	/**
	 * Formats the attributes of the current item as an HTML table.
	 * 
	 * @param table
	 *            The current table.
	 * @param args
	 *            The list of parameters.
	 * @return The HTML string.
	 */
	@Override
	public String execute(MetadataTable table, String[] args) throws DatabaseException {
		String html = "<table>";
		// The table must be an RssItemWrapper; any other type throws ClassCastException.
		Appender item = ((RssItemWrapper) table).getItem();
		Vector holder = item.getNames("*", false);
		String[] names = new String[holder.size()];
		for (int i = 0; i < holder.size(); i++)
			names[i] = (String) holder.elementAt(i);

		// Names are sorted so the rows come out in a fixed order.
		Arrays.sort(names);
		for (int i = 0; i < names.length; i++) {
			String val = "";
			Vector vec = item.getValues(names[i], false);
			// An attribute with several values gets a nested table with one row for each value.
			if (vec != null && vec.size() > 1) {
				val += "<table>";
				for (int k = 0; k < vec.size(); k++) {
					val += "<tr><td>" + StringUtil.escapeXml((String) vec.elementAt(k)) + "</td></tr>";
				}
				val += "</table>";
			} else {
				String raw = table.getRaw(names[i]);
				// A missing raw value is written as the text "null" in the cell.
				val = (raw == null) ? null : StringUtil.escapeXml(raw);
			}
			html += "<tr>" + "<td>" + StringUtil.escapeXml(names[i]) + "</td>" + "<td>" + (val) + "</td>"
					+ "</tr>";
		}
		html += "</table>";
		return html;
	}

	/**
	 * Returns the function signature.
	 * 
	 * @return Returns the function signature.
	 */
	@Override
	public String getName() {
		return "<rsb:info title='[item.*]' "
				+ "descr='Formats the attributes of an item as a HTML table.'/>";
	}
}
