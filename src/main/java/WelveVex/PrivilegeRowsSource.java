/*
 * Builds a result set of per-user privilege rows from a grouped key-value store. Each group name
 * is taken as the database, and each user in that group gives one row holding User, Db and a Y or
 * N flag for eleven privileges.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;

final class PrivilegeRowsSource extends RoutineColumnsBase {
	public PrivilegeRowsSource(KeyValueStore2 aclFile,
			UpperCaseColumnInfo[] commands) {
		super(null, commands);
		this.source = aclFile;
	}

	@Override
	public ResultSet2 createResult() throws Exception {
		List rowData = new ArrayList();
		String[] groups = source.listGroupNames();
		// One builder serves every row; each row sets all thirteen of the same keys again before
		// build.
		PropertyBuilder builder = new UserPrivilegeTemplate();
		for (int i = 0; i < groups.length; i++) {
			String db = groups[i];
			HostedDatabase group = source.getGroup(db);
			String[] users = group.getUserNames();
			for (int j = 0; j < users.length; j++) {
				String username = users[j];
				// A flag is Y only when the group reports that privilege for this user.
				builder.with("User", username).with("Db", db).with(
						"Select_priv",
						(group.hasPrivilege(username, MysqlPrivilege.Select_priv)) ? "Y"
								: "N").with(
						"Insert_priv",
						(group.hasPrivilege(username, MysqlPrivilege.Insert_priv)) ? "Y"
								: "N").with(
						"Update_priv",
						(group.hasPrivilege(username, MysqlPrivilege.Update_priv)) ? "Y"
								: "N").with(
						"Delete_priv",
						(group.hasPrivilege(username, MysqlPrivilege.Delete_priv)) ? "Y"
								: "N").with(
						"Create_priv",
						(group.hasPrivilege(username, MysqlPrivilege.Create_priv)) ? "Y"
								: "N").with(
						"Drop_priv",
						(group.hasPrivilege(username, MysqlPrivilege.Drop_priv)) ? "Y"
								: "N").with(
						"Grant_priv",
						(group.hasPrivilege(username, MysqlPrivilege.Grant_priv)) ? "Y"
								: "N").with(
						"Show_db_priv",
						(group.hasPrivilege(username, MysqlPrivilege.Show_db_priv)) ? "Y"
								: "N").with(
						"Show_view_priv",
						(group.hasPrivilege(username, MysqlPrivilege.Show_view_priv)) ? "Y"
								: "N").with(
						"Alter_priv",
						(group.hasPrivilege(username, MysqlPrivilege.Alter_priv)) ? "Y"
								: "N").with(
						"Lock_tables_priv",
						(group.hasPrivilege(username, MysqlPrivilege.Lock_tables_priv)) ? "Y"
								: "N");
				rowData.add(builder.build());
			}
		}
		// Rows come out in group order, then in user order within each group; a store with no
		// groups or no users gives an empty result.
		return new RowSet2(columns, rowData, defaultMode);
	}

	private final KeyValueStore2 source;
}
