package WelveVex;

import java.util.Hashtable;
import java.util.Vector;

/**
 * One attribute of an operation's info block: an input, an output or a data column. OperationInfo
 * fills the fields from the attributes of the info keywords and writes them back out.
 */
public class AttributeInfo {

    public String name = "";
    public String alias = "";
    public String dataType = "";
    public String description = "";
    /** null when the attribute has no default; "" is a real, empty default. */
    public String defaultValue = null;
    public String source = "";
    public String style = "";
    public String group = "";
    public String other = "";
    public String properties = "";
    public String columnSize = "";
    public String precision = "";
    public String scale = "";
    public String references = "";
    public String relationships = "";
    public boolean required = false;
    public boolean key = false;
    public boolean readOnly = false;
    public boolean normalized = false;
    public boolean nullable = true;
    public boolean streamInput = false;
    public boolean streamOutput = false;
    /** -1 unset (the operation's setting applies), 1 on, 0 off. */
    public int validateMode = -1;
    /** The allowed values, or null when any value is allowed. */
    public Vector values = null;
    public Hashtable otherProperties = new Hashtable();
}
