/*
 * Builds a conditional tag from a parsed element: its name is derived through notExistKeywords,
 * and the element's attributes attr, action and item set up the test. At least one of attr or item
 * must be present. The operator is fixed to "null", and there is no else branch.
 */
package WelveVex;

import java.util.Enumeration;

class AttributeTag extends IfCondition {
	public AttributeTag(TreeNode tag) throws CodeLocationException {
		element = tag;
		name = notExistKeywords.buildName(element);
		elseBranch = null;

		// параметры операции
		//
		for (Enumeration<XmlAttribute2> e = element.filters.elements(); e.hasMoreElements();) {
			XmlAttribute2 attr = e.nextElement();
			String aName = attr.getName();
			String aValue = attr.getValue();

			if (aName.equalsIgnoreCase("attr")) {
				attrTest = new FormatStringParser(aValue, element);
			}
			else if (aName.equalsIgnoreCase("action")) {
				action = aValue;
			}
			else if (aName.equalsIgnoreCase("item")) {
				itemTest = new FormatStringParser(aValue, element);
			}
			else {
				// Attribute names are compared case-insensitively; any other name aborts
				// construction with the element's location.
				throw new CodeLocationException(name, "Unknown attribute " + aName + ".", element);
			}
		}

		operator = "null";

		if (attrTest == null && itemTest == null) {
			// отсутствует параметр условной операции
			//
			throw new CodeLocationException(name, "Attribute 'attr' must be specified for " + name + ".", element);
		}
	}

	@Override
	public String getContent() {
		return name;
	}

	/**
	 * Passed to buildName in the constructor to derive the tag's name from the element.
	 */
	static final SchemeResolver notExistKeywords = new SchemeResolver("notexist", "rsb:notexist", "api:notexist", "arc:notexist", "notexists", "null");

	private String name = null;
}
