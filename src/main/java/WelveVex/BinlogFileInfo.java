package WelveVex;

import java.util.ArrayList;

/**
 * The binlog state of a MySQL server as read for one table: the binary log files with their
 * sizes, in the order the server lists them, and the file and position the master writes at.
 */
class BinlogFileInfo {
  public String schema;
  public String table;
  public ArrayList<String> binlogFiles = new ArrayList<String>();
  public ArrayList<String> binlogPositions = new ArrayList<String>();
  public String masterFile;
  public String masterPosition;
}
