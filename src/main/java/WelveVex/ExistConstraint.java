/*
 * Builds an existence test from a tree node's attributes and fixes its operator to notnull. It
 * accepts only attr, action and item, and requires attr or item.
 */
package WelveVex;

import java.util.Enumeration;

class ExistConstraint extends IfCondition {
    /**
     * Any of these tag names selects this constraint, and buildName picks the name that is
     * reported in errors and by getContent.
     */
    static final SchemeResolver EXIST_ALIASES = new SchemeResolver("exist", "rsb:exist", "api:exist", "arc:exist", "exists", "notnull");
    private String name = null;

    public ExistConstraint(TreeNode node) throws CodeLocationException {
        this.element = node;
        this.name = EXIST_ALIASES.buildName(node);
        this.elseBranch = null;
        Enumeration content = this.element.filters.elements();

        while(content.hasMoreElements()) {
            XmlAttribute2 attribute = (XmlAttribute2)content.nextElement();
            String aname = attribute.getName();
            String avalue = attribute.getValue();
            // Attribute names are matched case-insensitively. An unrecognised name stops
            // construction at once with an exception.
            if (aname.equalsIgnoreCase("attr")) {
                this.attrTest = new FormatStringParser(avalue, this.element);
            } else if (aname.equalsIgnoreCase("action")) {
                this.action = avalue;
            } else {
                if (!aname.equalsIgnoreCase("item")) {
                    throw new CodeLocationException(this.name, "Unknown attribute " + aname + ".", this.element);
                }

                this.itemTest = new FormatStringParser(avalue, this.element);
            }
        }

        this.operator = "notnull";
        // The check runs after all attributes are read, so either attr or item is enough.
        if (this.attrTest == null && this.itemTest == null) {
            throw new CodeLocationException(this.name, "Attribute 'attr' must be specified for " + this.name + ".", this.element);
        }
    }

    @Override
    public String getContent() {
        return this.name;
    }
}
