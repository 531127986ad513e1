/*
 * Wraps a ColumnRegistry and forwards statement scopes, row vectors and column lists to it.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ColumnSet {
	ColumnRegistry sink;
	ColumnInfo2[] columns;

	public ColumnSet(ColumnRegistry sink, ColumnInfo2[] columns) { this.sink = sink;
		this.columns = columns;
	}

	/**
	 * Hands the registry the held columns followed by extra; this.columns is not updated, so a
	 * later call starts again from the original set.
	 */
	public void appendColumns(ColumnInfo2[] extra) {
		List cols = new ArrayList(this.columns.length + extra.length);
		for (int i = 0; i < this.columns.length; i++) {
			cols.add(this.columns[i]);
		}
		for (int i = 0; i < extra.length; i++) {
			cols.add(extra[i]);
		}
		this.sink.reset(cols);
	}

	public void addStatement(Column3 stmt) {
		this.sink.pushScope(stmt);
	}

	public void flush() {
		this.sink.popScope();
	}

	public void addRows(Vector vector) throws Exception {
		this.sink.addExpression(vector);
	}
}
