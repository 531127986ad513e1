/*
 * Produces a user privileges table with one row per name returned by the KeyValueStore2. Each row
 * carries the user name and the stored description, with its marker prefix removed, as
 * authentication_string. It also holds one "Y" or "N" column per privilege, decided by
 * acceptOption on the stored item. The rows are returned as a RowSet2 over the inherited columns
 * and defaultMode.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;

final class UserPrivilegesOperation extends RoutineColumnsBase {

    private final KeyValueStore2 userStore;

    public UserPrivilegesOperation(KeyValueStore2 userStore, UpperCaseColumnInfo[] table) {
        super(null, table);
        this.userStore = userStore;
    }

    @Override
    public ResultSet2 createResult() throws Exception {
        List rows = new ArrayList<>();
        // Rows follow the order that listNames returns.
        String[] names = userStore.listNames();
        final PropertyBuilder builder = new RecordBuilder();
        for (String name : names) {
            final NamedComponent ui = userStore.getItem(name);
            String description = ui.getDescription();
            // strip the prefix from the description
            if (description.startsWith("SHA1SHA1:")) {
                description = description.substring("SHA1SHA1:".length());
            } else if (description.startsWith("aes256pk:")) {
                description = description.substring("aes256pk:".length());
            }
            // One builder serves every row; each pass sets every column again before build is
            // called.
            builder
                    .with("User", name)
                    .with("authentication_string", description)
                    .with("Create_user_priv", ui.acceptOption(MysqlPrivilege.Create_user_priv) ? "Y" : "N")
                    .with("Create_priv", ui.acceptOption(MysqlPrivilege.Create_priv) ? "Y" : "N")
                    .with("Drop_priv", ui.acceptOption(MysqlPrivilege.Drop_priv) ? "Y" : "N")
                    .with("Select_priv", ui.acceptOption(MysqlPrivilege.Select_priv) ? "Y" : "N")
                    .with("Insert_priv", ui.acceptOption(MysqlPrivilege.Insert_priv) ? "Y" : "N")
                    .with("Update_priv", ui.acceptOption(MysqlPrivilege.Update_priv) ? "Y" : "N")
                    .with("Delete_priv", ui.acceptOption(MysqlPrivilege.Delete_priv) ? "Y" : "N")
                    .with("Alter_priv", ui.acceptOption(MysqlPrivilege.Alter_priv) ? "Y" : "N")
                    .with("Show_db_priv", ui.acceptOption(MysqlPrivilege.Show_db_priv) ? "Y" : "N")
                    .with("Show_view_priv", ui.acceptOption(MysqlPrivilege.Show_view_priv) ? "Y" : "N")
                    .with("Execute_priv", ui.acceptOption(MysqlPrivilege.Execute_priv) ? "Y" : "N")
                    .with("Grant_priv", ui.acceptOption(MysqlPrivilege.Grant_priv) ? "Y" : "N");
            rows.add(builder.build());
        }
        return new RowSet2(columns, rows, defaultMode);
    }

}
