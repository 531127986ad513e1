package WelveVex;

import java.util.Enumeration;

/**
 * The notequals keyword: its children run when the attribute differs from the value.
 */
class ConditionTag extends IfCondition {
    static final SchemeResolver KEYWORDS = new SchemeResolver("notequals", "rsb:notequals", "api:notequals", "arc:notequals", "notequal");

    private String tagName = null;

    /**
     * Attribute names are matched case-insensitively and any unknown attribute raises an error;
     * attr and value are required, while item and action are optional.
     */
    public ConditionTag(TreeNode node) throws CodeLocationException {
        element = node;
        tagName = KEYWORDS.buildName(node);
        elseBranch = null;

        Enumeration<XmlAttribute2> iter = element.filters.elements();
        while (iter.hasMoreElements()) {
            XmlAttribute2 attribute = iter.nextElement();
            String attrName = attribute.getName(), attrValue = attribute.getValue();
            if (attrName.equalsIgnoreCase("attr")) {
                attrTest = new FormatStringParser(attrValue, element);
            } else if (attrName.equalsIgnoreCase("action")) {
                action = attrValue;
            } else if (attrName.equalsIgnoreCase("item")) {
                itemTest = new FormatStringParser(attrValue, element);
            } else if (attrName.equalsIgnoreCase("value")) {
                valueTest = new FormatStringParser(attrValue, element);
            } else {
                throw new CodeLocationException(tagName, "Unknown attribute " + attrName + ".", element);
            }
        }

        operator = "notequals";

        if (attrTest == null || valueTest == null) {
            throw new CodeLocationException(tagName, "Attribute 'attr' and 'value' must be specified for " + tagName + ".", element);
        }
    }

    @Override
    public String getTagName() {
        return tagName;
    }

    @Override
    public String getContent() {
        return tagName;
    }
}
