/*
 * Builds an equality condition from an XML tag node. It reads the attr, value, item, action and
 * case attributes and rejects any other attribute. The comparison operator is case-sensitive
 * "equals" unless case is ignore or insensitive. The tag name built from the node through the
 * alias resolver is used both in error messages and by getTagName.
 */
package WelveVex;

import java.util.Enumeration;

/**
 * 相等条件标签
 */
class EqualsConditionTag extends IfCondition {
    /**
     * These are the tag spellings accepted as an equality test, and buildName takes the node's
     * name from this set.
     */
    static final SchemeResolver EQUALITY_ALIASES = new SchemeResolver("equals", "rsb:equals", "api:equals", "arc:equals", "equal");

    private String tagName = null;

    public EqualsConditionTag(TreeNode node) throws CodeLocationException {
        element = node;
        tagName = EQUALITY_ALIASES.buildName(node);
        elseBranch = null;

        String caseAttribute = null;
        Enumeration<XmlAttribute2> iter = element.filters.elements();
        for (int i = 0; iter.hasMoreElements(); i++) {
            XmlAttribute2 attribute = iter.nextElement();
            String attrName = attribute.getName(), attrValue = attribute.getValue();
            // Attribute names are matched ignoring case, so ATTR and attr are the same. If an
            // attribute is repeated, the later one overwrites the earlier one.
            if (attrName.equalsIgnoreCase("attr")) {
                // 属性
                attrTest = new FormatStringParser(attrValue, element);
            } else if (attrName.equalsIgnoreCase("action")) {
                // 执行的动作
                action = attrValue;
            } else if (attrName.equalsIgnoreCase("item")) {
                itemTest = new FormatStringParser(attrValue, element);
            } else if (attrName.equalsIgnoreCase("value")) {
                valueTest = new FormatStringParser(attrValue, element);
            } else if (attrName.equalsIgnoreCase("case")) {
                caseAttribute = attrValue;
            } else {
                // The error names the tag and carries the element, so the report points at the
                // offending node.
                throw new CodeLocationException(tagName, "Unknown attribute " + attrName + ".", element);
            }
        }

        // Any other case value, or none at all, leaves the comparison case-sensitive.
        operator = "equals";
        if (caseAttribute != null && (caseAttribute.equalsIgnoreCase("ignore") || caseAttribute.equalsIgnoreCase("insensitive"))) {
            operator = "equalsignorecase";
        }

        // Only attr and value are required, and item and action may stay unset.
        if (attrTest == null || valueTest == null) {
            throw new CodeLocationException(tagName, "Attribute 'attr' and 'value' must be specified for " + tagName + ".", element);
        }
    }

    @Override
    public String getTagName() {
        return tagName;
    }

}
