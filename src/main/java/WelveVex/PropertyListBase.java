package WelveVex;

/**
 * The system tables whose rows list the connection's objects and settings (sys_tables,
 * sys_tablecolumns, sys_procedures, sys_sqlinfo, ...): a ColumnSet2 under a second name, so the
 * SystemTableFactory makes and reads them as every other system table.
 */
abstract class PropertyListBase extends ColumnSet2 {

	protected PropertyListBase(String tableName) {
		super(tableName);
	}
}
