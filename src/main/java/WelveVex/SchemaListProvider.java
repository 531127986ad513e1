/*
 * Adapts an ISchemaDefinition to NameCatalog, listing schemas and resolving one by key. A null
 * definition gives an empty list and a null name.
 */
package WelveVex;

import cdata.jdbc.mysql.ISchemaDefinition;

import java.util.ArrayList;
import java.util.List;

public class SchemaListProvider implements NameCatalog {
	private ISchemaDefinition schemaDefinition;

	public SchemaListProvider(ISchemaDefinition schemaDefinition) {
		this.schemaDefinition = schemaDefinition;
	}

	@Override
	public List<String> listNames() {
		if (this.schemaDefinition == null) {
			// A new list is built on each call, so a caller may modify it without affecting later
			// calls.
			return new ArrayList<String>();
		}

		return this.schemaDefinition.listSchemas();
	}

	@Override
	public String resolveName(String key) throws Exception {
		if (this.schemaDefinition == null) {
			return null;
		}

		return this.schemaDefinition.getSchema(key);
	}

}
