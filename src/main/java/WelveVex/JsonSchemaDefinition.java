package WelveVex;

import java.util.Vector;

/**
 * A JSON schema as read for the loader: its name and type, the structure of loops and segments
 * (top-level schema nodes in order) and the segment definitions, found by name.
 */
class JsonSchemaDefinition
    extends AbstractOptions {

    private String name;
    private String type;
    private Vector parameters;
    private Vector resultSets;

    public JsonSchemaDefinition() {
        this.name = "";
        this.type = "";
        this.parameters = new Vector();
        this.resultSets = new Vector();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getParameterCount() {
        return parameters.size();
    }

    public SchemaNode getParameter(int index) {
        return (SchemaNode)parameters.get(index);
    }

    public void addParameter(SchemaNode node) {
        parameters.add(node);
    }

    public void addResultSet(ResultSetInfo resultSet) {
        resultSets.add(resultSet);
    }

    /**
     * The first segment definition with the given name, or null.
     */
    public ResultSetInfo findByName(String name) {
        for (int i = 0; i < resultSets.size(); i++) {
            ResultSetInfo resultSet = (ResultSetInfo)resultSets.get(i);
            if (resultSet.getName().equals(name)) {
                return resultSet;
            }
        }
        return null;
    }
}
