package WelveVex;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the values of a script's metadata row (a catalog, schema, table, column, procedure or
 * parameter row) as the options of the entry made from it: a flat list of names and values, for
 * example [Category, Sales, other:label, Orders], with the first value of each name that has one.
 * The names given when the collector is made (the fields the entry reads itself) are left out,
 * whatever their case.
 */
class OptionCollector {
    private final String[] skipped;

    public OptionCollector(String[] skipped) {
        this.skipped = skipped;
    }

    public List collect(MetadataTable row) throws DatabaseException {
        List options = new ArrayList();
        for (String name : row.getNames()) {
            if (isSkipped(name)) {
                continue;
            }
            String value = row.getValueAt(name, 0);
            if (value != null) {
                options.add(name);
                options.add(value);
            }
        }
        return options;
    }

    private boolean isSkipped(String name) {
        if (this.skipped != null) {
            for (String skip : this.skipped) {
                if (skip.equalsIgnoreCase(name)) {
                    return true;
                }
            }
        }
        return false;
    }
}
