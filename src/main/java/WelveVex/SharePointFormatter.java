package WelveVex;

import java.util.Vector;

/**
 * Writes the items as the list items of a SharePoint Lists service response: a rowset data
 * element holding one z:row per item, with each field as an "ows_" attribute. Rows are buffered,
 * since the item count goes before them.
 */
public class SharePointFormatter implements ErrorListener2
{
   private static final String ROWSET_NAMESPACES = "xmlns:s=\"uuid:BDC6E3F0-6DA3-11d1-A2A3-00AA00C14882\" "
      + "xmlns:dt=\"uuid:C2F41010-65B3-11d1-A29F-00AA00C14882\" "
      + "xmlns:rs=\"urn:schemas-microsoft-com:rowset\" "
      + "xmlns:z=\"#RowsetSchema\"";

   private StringBuffer rows = new StringBuffer();
   private int itemCount = 0;

   @Override
   public void handleWarning(ScriptExecutionContext context) throws DatabaseException
   {
      this.rows = new StringBuffer();
      this.itemCount = 0;
   }

   /**
    * Each field becomes ows_name="value"; a prefix is dropped from the name and several values of
    * one field are joined with ";#", the SharePoint multi-value separator.
    */
   @Override
   public void handle(ScriptExecutionContext context, Appender item) throws DatabaseException
   {
      this.rows.append("<z:row");
      Vector names = item.getNames("*", false);
      for (int i = 0; i < names.size(); i++) {
         String name = (String) names.elementAt(i);
         Vector values = item.getValues(name, true);
         StringBuilder value = new StringBuilder();
         for (int v = 0; values != null && v < values.size(); v++) {
            if (v > 0) {
               value.append(";#");
            }
            value.append(String.valueOf(values.elementAt(v)));
         }
         String field = name.indexOf(':') >= 0 ? name.substring(name.indexOf(':') + 1) : name;
         this.rows.append(" ows_").append(fieldName(field)).append("=\"").append(TextUtil.escapeXml(value.toString())).append('"');
      }
      this.rows.append(" />\r\n");
      this.itemCount++;
   }

   @Override
   public void handleError(ScriptExecutionContext context) throws DatabaseException
   {
      StringBuffer output = new StringBuffer();
      output.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
      output.append("<listitems ").append(ROWSET_NAMESPACES).append(">\r\n");
      output.append("<rs:data ItemCount=\"").append(this.itemCount).append("\">\r\n");
      output.append(this.rows);
      output.append("</rs:data>\r\n");
      output.append("</listitems>\r\n");
      this.rows = new StringBuffer();
      writeOutput(context, output.toString());
   }

   @Override
   public void handleErrorWithCause(ScriptExecutionContext context, DatabaseException error) throws DatabaseException
   {
      throw error;
   }

   /**
    * Characters that cannot stand in an XML attribute name are written as _xHHHH_, as SharePoint
    * encodes field names.
    */
   private static String fieldName(String name)
   {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < name.length(); i++) {
         char ch = name.charAt(i);
         if (Character.isLetterOrDigit(ch) || ch == '_' || (i > 0 && (ch == '-' || ch == '.'))) {
            sb.append(ch);
         } else {
            String hex = Integer.toHexString(ch);
            sb.append("_x");
            for (int k = hex.length(); k < 4; k++) {
               sb.append('0');
            }
            sb.append(hex).append('_');
         }
      }
      return sb.toString();
   }

   private void writeOutput(ScriptExecutionContext context, String text) throws DatabaseException
   {
      try {
         if (context.responseStream != null) {
            context.responseStream.write(ByteStrings.getUtf8Bytes(text));
            context.responseStream.flush();
         }
      }
      catch (Exception ex) {
         throw new DatabaseException("rsb:sharepoint_response", "Unable to write the response. The write failed because of the following error." + SqlException2.messageOf(ex));
      }
   }
}
