/*
 * Writes query results as a JSONP response of the shape
 * callback({"data":[[...],...],"columnnames":[...],"columntypes":[...]}). beginResponse sets the
 * jsonp property, runs the parent setup, loads column names and types from the inherited columnMap
 * and opens the call and the data array. writeRecord then adds one array of quoted values per row,
 * and endResponse closes the data array and appends the name and type arrays. writeError wraps the
 * parent's error output in the same callback.
 */
package WelveVex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class JsonpWriter extends JsonResponseWriter implements ErrorListener2
{
   public static final String JS_CONTENT_TYPE = "application/javascript";

   public Appender data = null;

   /**
    * Set when columnMap contains "*"; writeRecord then adds column names as rows reveal them.
    */
   private boolean includeAll = false;

   /**
    * Ordered column list driving every output loop; filled from columnMap and, with includeAll,
    * from each row.
    */
   private Vector columnNames3 = new Vector();

   /**
    * Maps a column name to its non-blank declared type; names missing here are reported as
    * "string".
    */
   private Hashtable columnTypes = new Hashtable();

   /**
    * Cleared after the first record so later records are preceded by a comma.
    */
   private boolean first = true;

   public JsonpWriter()
   {
      super();
   }

   public void writeRecord(ScriptExecutionContext options, Appender currentRow)
         throws DatabaseException
   {
      if (!first)
         output.append(",");

      output.append("[");

      // Columns are appended as rows reveal them, so a record written before a name first appears
      // carries fewer values than later records.
      if (includeAll)
      {
         Vector columnList = currentRow.getNames(null, false);
         for (int i = 0; i < columnList.size(); i++)
         {
            if (!columnNames3.contains(columnList.get(i)))
            {
               columnNames3.add(columnList.get(i));
            }
         }
      }

      boolean firstValue = true;
      for (int i = 0; i < columnNames3.size(); i++)
      {
         // The column is included when no selection exists, when it is named in the selection, or
         // when the selection has "*". The same filter is used in endResponse, so names and types
         // line up with the row values.
         if (selectedColumns.size() <= 0
               || selectedColumns.containsKey(columnNames3.get(i))
               || selectedColumns.containsKey("*"))
         {

            if (!firstValue)
            {
               output.append(",");
            }
            else
            {
               firstValue = false;
            }

            String name = (String) columnNames3.get(i);

            output.append("\"");
            // Every value is written as a JSON string, whatever the column's type, with escapeJson
            // applied to the resolved text.
            output.append(escapeJson(currentRow.resolve(name)));
            output.append("\"");
         }
      }
      output.append("]");
      first = false;

      loadColumnInfo(options);
   }

   public void beginResponse(ScriptExecutionContext options) throws DatabaseException
   {
      options.getDataItem().putProperty("jsonp", "true");

      super.beginResponse(options);

      // loadColumns runs after the parent setup and before this class writes anything, so
      // includeAll and columnNames3 are ready when records arrive.
      loadColumns();

      output.append(callbackName(options.options.sessionVars));
      output.append("({");
      output.append("\"data\":[");
   }

   /**
    * Closes the data array opened in beginResponse, then emits the names and types for the same
    * filtered columns.
    */
   public void endResponse(ScriptExecutionContext options) throws DatabaseException
   {
      output.append("],");

      output.append("\"columnnames\":[");
      boolean firstName = true;
      for (int i = 0; i < columnNames3.size(); i++)
      {
         if (selectedColumns.size() <= 0
               || selectedColumns.containsKey(columnNames3.get(i))
               || selectedColumns.containsKey("*"))
         {

            if (!firstName)
            {
               output.append(",");
            }
            else
            {
               firstName = false;
            }

            output.append("\"");
            // Writes formatName's result, with StringUtils2.withDefault falling back to the raw
            // column name.
            output.append(escapeJson(StringUtils2.withDefault(
                  this.formatName(columnNames3.get(i).toString()).toString(),
                  columnNames3.get(i).toString())));
            output.append("\"");
         }
      }
      output.append("],");

      output.append("\"columntypes\":[");
      boolean firstType = true;
      for (int i = 0; i < columnNames3.size(); i++)
      {
         if (selectedColumns.size() <= 0
               || selectedColumns.containsKey(columnNames3.get(i))
               || selectedColumns.containsKey("*"))
         {

            if (!firstType)
            {
               output.append(",");
            }
            else
            {
               firstType = false;
            }

            String type = "string";
            String name = (String) columnNames3.get(i);
            if (columnTypes.containsKey(name))
               type = (String) columnTypes.get(name);

            output.append("\"");
            output.append(escapeJson(type));
            output.append("\"");
         }
      }
      output.append("]");
      output.append("})");

      loadColumnInfo(options);
   }

   public void writeError(ScriptExecutionContext options, DatabaseException error)
         throws DatabaseException
   {
      output.append(callbackName(options.options.sessionVars));
      output.append("(");
      // The parent's error output becomes the single argument of the callback call.
      super.writeError(options, error);
      output.append(")");

      loadColumnInfo(options);
   }

   /**
    * Keeps only dots and Java identifier characters that are not ignorable, dropping the rest; for
    * example "my.cb(1);" becomes "my.cb1". A null callback is returned as null.
    */
   private static String callbackName(String callback)
   {
      if (callback == null)
         return callback;

      StringBuilder name = new StringBuilder(callback.length());
      for (int i = 0; i < callback.length(); i++)
      {
         char c = callback.charAt(i);
         if (c == '.' || (Character.isJavaIdentifierPart(c)
               && !Character.isIdentifierIgnorable(c)))
         {
            name.append(c);
         }
      }
      return name.toString();
   }

   /**
    * Each key except "*" is added in the order columnMap.keys() yields them, and its ColumnInfo
    * type is recorded when not blank; does nothing when columnMap is null.
    */
   private void loadColumns()
   {
      if (columnMap == null)
         return;

      Enumeration enumer = columnMap.keys();
      while (enumer.hasMoreElements())
      {
         String columnName = enumer.nextElement().toString();
         if (columnName.equals("*"))
         {
            includeAll = true;
         }
         else
         {
            columnNames3.add(columnName);
            AbstractODataWriter.ColumnInfo columnInfo = (AbstractODataWriter.ColumnInfo) columnMap
                  .get(columnName);
            if (!StringUtils2.isBlank(columnInfo.type))
            {
               columnTypes.put(columnName, columnInfo.type);
            }
         }
      }
   }
}
