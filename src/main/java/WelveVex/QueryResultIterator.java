/*
 * Resolves a named object, builds an OperationIterator request for it in execute, and collects all
 * of that iterator's results into a list in query. execute has to run before query. If it hasn't
 * run, or the name did not resolve, query returns an empty list. The handler is passed to the
 * request and is also registered as state listener when it implements StateListener.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

class QueryResultIterator extends AbstractLoader {
    private PacketHandler handler;
    private OperationIterator iterator;

    public QueryResultIterator(SchemaResolver module, RecordStore context, 
        Object target, Hashtable options, PacketHandler handler) {
        super(module, context, target, options);
        this.handler = handler;
    }

    @Override
    public void execute() throws Exception {
        // An unknown name leaves the request null, and query then returns an empty list.
        DnsSettings object = this.source.findObject((String)this.target);
        if (object != null) {
            Hashtable options = this.options;
            // A null options table is replaced by an empty one, so the request builder always
            // receives a table.
            if (options == null) {
                options = new Hashtable();
            }

            this.iterator = this.source.buildObjectRequest(this.session, object, options, this.handler);
        }
        
        if (this.iterator != null) {
            this.iterator.setOverflowPolicy(1);
            this.iterator.setTimeoutSeconds(-1);
            // The same handler object takes both packets and state changes when it implements both
            // roles.
            if (this.handler instanceof StateListener) {
                this.iterator.setStateListener((StateListener)this.handler);
            }
        }
    }

    @Override
    public List<MetadataTable> query() throws DatabaseException {
        List<MetadataTable> table = new ArrayList<MetadataTable>();
        if (this.iterator == null) {
            return table;
        }

        // Stops as soon as the iterator reports it is finished or has no next item; every item
        // before that is added in order.
        while (!this.iterator.isFinished() && this.iterator.hasNext(-1)) {
            table.add(this.iterator.fetchNext());
        }
        return table;
    }
}
