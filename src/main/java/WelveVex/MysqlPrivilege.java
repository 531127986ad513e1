package WelveVex;

/****************************************************************************
**
** Privileges provided by MySQL.
**
****************************************************************************/
public enum MysqlPrivilege 
{
  Alter_priv,             // To alter the structure of existing tables.
  Alter_routine_priv,     // To alter or drop stored routines.
  Create_priv,            // To create new databases and tables.
  Create_role_priv,       // To create new roles.
  Create_routine_priv,    // To create stored routines.
  Create_tablespace_priv, // To create tablespaces and log file groups.
  Create_tmp_table_priv,  // To create temporary tables.
  Create_user_priv,       // To create, drop, rename user accounts.
  Create_view_priv,       // To create new views.
  Delete_priv,            // To delete existing rows.
  Drop_priv,              // To drop (remove) existing databases, tables, and views.
  Drop_role_priv,         // To drop roles.
  Event_priv,             // To use event manager.
  Execute_priv,           // To execute stored routines.
  File_priv,              // To read and write files on the server.
  Grant_priv,             // To give to other users those privileges you possess.
  Index_priv,             // To create or drop (remove) indexes.
  Insert_priv,            // To insert data into tables.
  Lock_tables_priv,       // To use LOCK TABLES on tables for which you have the SELECT privilege.
  Process_priv,           // To view the plain text of currently executing queries.
  Proxies_priv,           // Enables user proxying.
  /**
   * Allows creating foreign key constraints.
   */
  References_priv,
  Reload_priv,            // To reload or refresh tables, logs, and privileges.
  Repl_client_priv,       // To use SHOW MASTER STATUS, SHOW SLAVE STATUS, and SHOW BINARY LOGS.
  Repl_slave_priv,        // To read binary log events from the master.
  Select_priv,            // To retrieve rows from tables.
  Show_db_priv,           // To see all databases with SHOW DATABASES.
  Show_view_priv,         // To see views with SHOW CREATE VIEW.
  Shutdown_priv,          // To shut down the server.
  Super_priv,             // To use KILL thread, SET GLOBAL, CHANGE MASTER, etc.
  Trigger_priv,           // To use triggers.
  Update_priv,            // To update existing rows.
  All_priv,               // Synonym for "all privileges".
  /**
   * Used for a privilege name that matches no other entry.
   */
  Unknown_priv
}
