/*
 * Data source whose schema is the list of views reported by a target object: listViews supplies
 * the names and getView, called once per name, the matching text, with null stored as an empty
 * string. A result that is not a List gives empty arrays.
 */
package WelveVex;

import java.util.List;

class ViewListLoader extends ViewDataSource {
    private static final int LIST_VIEWS = 0;
    private static final int GET_VIEW = 1;
    private AbstractCommand reflector;
    private Object target;

    public ViewListLoader(CDataConnection cfg, Object target) {
        super(cfg);
        this.target = target;
        if (this.target != null) {
            this.initialized = true;
        }
    }

    @Override
    protected void loadSchema() throws Exception {
        // The schema is loaded once; later calls return as soon as columnNames is set.
        if (this.columnNames != null) {
            return;
        }
        this.reflector = new AbstractCommand(this.target, 2);
        this.reflector.register(0, "listViews", new Class[0]);
        this.reflector.register(1, "getView", new Class[]{String.class});
        Object views = this.reflector.invoke(0);
        if (views instanceof List) {
            this.columnNames = (String[]) ((List) views).toArray(new String[0]);
            this.viewQueries = new String[this.columnNames.length];
            int i = 0;
            while (i < this.columnNames.length) {
                Object viewId = this.reflector.invokeWithArgs(1, new Object[]{this.columnNames[i]});
                this.viewQueries[i] = viewId == null ? "" : (String) viewId;
                ++i;
            }
        } else {
            this.columnNames = new String[0];
            this.viewQueries = new String[0];
        }
    }

    @Override
    protected boolean applyChange(int schemaId, String columnName, Query source) throws Exception {
        // Changes are never applied; every call reports false.
        return false;
    }
}
