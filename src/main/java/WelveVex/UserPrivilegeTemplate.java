/*
 * Builder for a user-privilege row whose column names are given by the constants below. build
 * fills in defaults for Host and several privilege columns, then returns the result of
 * PropertyBuilder.build.
 */
package WelveVex;

final class UserPrivilegeTemplate extends PropertyBuilder {
  public static final String HOST = "Host";
  public static final String DB = "Db";
  public static final String USER = "User";
  public static final String SELECT_PRIV = "Select_priv";
  public static final String INSERT_PRIV = "Insert_priv";
  public static final String UPDATE_PRIV = "Update_priv";
  public static final String DELETE_PRIV = "Delete_priv";
  public static final String CREATE_PRIV = "Create_priv";
  public static final String DROP_PRIV = "Drop_priv";
  public static final String GRANT_PRIV = "Grant_priv";
  public static final String REFERENCES_PRIV = "References_priv";
  public static final String INDEX_PRIV = "Index_priv";
  public static final String ALTER_PRIV = "Alter_priv";
  public static final String SHOW_DB_PRIV = "Show_db_priv";
  public static final String CREATE_TMP_TABLE_PRIV = "Create_tmp_table_priv";
  public static final String LOCK_TABLES_PRIV = "Lock_tables_priv";
  public static final String EXECUTE_PRIV = "Execute_priv";
  public static final String CREATE_VIEW_PRIV = "Create_view_priv";
  public static final String SHOW_VIEW_PRIV = "Show_view_priv";
  public static final String CREATE_ROUTINE_PRIV = "Create_routine_priv";
  public static final String ALTER_ROUTINE_PRIV = "Alter_routine_priv";
  public static final String EVENT_PRIV = "Event_priv";
  public static final String TRIGGER_PRIV = "Trigger_priv";


  @Override
  public Column3 build()
      throws Exception {
    // Host defaults to % and nine privilege columns to N. Columns such as Select_priv get no value
    // here. These calls run on every build, after any values the caller set, so their effect on
    // those values depends on how with treats a repeated name.
    with("Host", "%");
    with("References_priv", "N");
    with("Index_priv", "N");
    with("Create_tmp_table_priv", "N");
    with("Create_view_priv", "N");
    with("Create_routine_priv", "N");
    with("Alter_routine_priv", "N");
    with("Event_priv", "N");
    with("Trigger_priv", "N");

    return super.build();
  }
}
