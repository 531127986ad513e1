package WelveVex;

import java.util.ArrayList;
import java.util.List;

final class UserPrivilegesOperation extends RoutineCollectorBase {

    private final KeyValueStore2 userStore;

    public UserPrivilegesOperation(KeyValueStore2 userStore, ColumnMetadata[] table) {
        super(null, table);
        this.userStore = userStore;
    }

    /**
     * Builds one row per stored user, shaped like the MySQL user table, with privilege flags
     * written as "Y" or "N".
     */
    @Override
    public ResultSet2 buildResult() throws Exception {
        List rows = new ArrayList<>();
        String[] names = userStore.listNames();
        // The same builder is reused for every row, so each row relies on build() picking up the
        // values put for that user.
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
            builder
                    .put("User", name)
                    .put("authentication_string", description)
                    .put("Create_user_priv", ui.acceptOption(MysqlPrivilege.Create_user_priv) ? "Y" : "N")
                    .put("Create_priv", ui.acceptOption(MysqlPrivilege.Create_priv) ? "Y" : "N")
                    .put("Drop_priv", ui.acceptOption(MysqlPrivilege.Drop_priv) ? "Y" : "N")
                    .put("Select_priv", ui.acceptOption(MysqlPrivilege.Grant_priv) ? "Y" : "N")
                    .put("Insert_priv", ui.acceptOption(MysqlPrivilege.Insert_priv) ? "Y" : "N")
                    .put("Update_priv", ui.acceptOption(MysqlPrivilege.Update_priv) ? "Y" : "N")
                    .put("Delete_priv", ui.acceptOption(MysqlPrivilege.Delete_priv) ? "Y" : "N")
                    .put("Alter_priv", ui.acceptOption(MysqlPrivilege.Alter_priv) ? "Y" : "N")
                    .put("Show_db_priv", ui.acceptOption(MysqlPrivilege.Show_db_priv) ? "Y" : "N")
                    .put("Show_view_priv", ui.acceptOption(MysqlPrivilege.Show_view_priv) ? "Y" : "N")
                    .put("Execute_priv", ui.acceptOption(MysqlPrivilege.Execute_priv) ? "Y" : "N")
                    .put("Grant_priv", ui.acceptOption(MysqlPrivilege.Grant_priv) ? "Y" : "N");
            rows.add(builder.build());
        }
        return new RowSet2(source, rows, columns);
    }

}
