package WelveVex;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the items a script run outputs, in order, for the caller of SchemaResolver.execute to
 * read when the run ends.
 */
public class ScriptOutputCollector implements Visitor2 {
    private List<MetadataTable> statements = new ArrayList<MetadataTable>();

    public ScriptOutputCollector() {
    }

    @Override
    public void visit(Column3 item) throws DatabaseException {
        this.statements.add(item);
    }

    /**
     * The items output so far.
     */
    public List<MetadataTable> getStatements() {
        return this.statements;
    }

    /**
     * The items output so far, which the collector then forgets.
     */
    public List<MetadataTable> drainStatements() {
        List<MetadataTable> result = this.statements;
        this.statements = new ArrayList<MetadataTable>();
        return result;
    }
}
