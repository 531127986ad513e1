package WelveVex;

import java.util.ArrayList;
import java.util.List;

/**
 * Base node for statements that name privileges on a table.
 */
abstract class TablePrivilegeStatement extends StatementNode {

	protected ObjectKind2 versionColumn;
	protected ArrayList<String> names = new ArrayList<>();
	protected ArrayList<String> extraNames = new ArrayList<>();
	protected NamePattern columnInfo;

	/**
	 * Constructor.
	 */
	protected TablePrivilegeStatement() {
		super(null);
		// nothing to do here
	}

	/**
	 * Constructor.
	 */
	protected TablePrivilegeStatement(TokenStream input) throws Exception {
		// Parsing order is fixed: the privilege list first, then ON, then the object kind, then
		// the table name; any other order leaves the cursor in the wrong place.
		super(null);

		// Column Privilege Target Clause
		GrantPrivilegeParser helper = new GrantPrivilegeParser(input, this.names);
		helper.parsePrivileges();

		// ON
		input.expect("ON");

		// <table_name>

		ObjectKindParser resourceHandler =
			new ObjectKindParser(input);

		resourceHandler.parse();

		this.versionColumn = resourceHandler.getResult();

		NameResolver nameResolver = new NameResolver(input);
		nameResolver.resolve();

		this.columnInfo = nameResolver.getResolved();
	}

	/**
	 * @return the versionColumnInfo
	 */
	public ObjectKind2 getVersionColumnInfo() {
		return this.versionColumn;
	}

	/**
	 * @return the columnInfo
	 */
	public NamePattern getColumnInfo() {
		return this.columnInfo;
	}

	/**
	 * @return the identifiers
	 */
	public List<String> getNames3() {
		return this.names;
	}

	/**
	 * @return the columnNames
	 */
	public List<String> getExtraNames() {
		return this.extraNames;
	}

	/**
	 * Does not visit any child nodes, so visitors never reach the parsed target.
	 */
	@Override
	public void visit(Visitor visitor) throws Exception {
		// nothing to do here
	}
}
