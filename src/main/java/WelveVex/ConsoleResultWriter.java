/*
 * Formats each item passed to handle as text and writes it to the context's response stream as
 * UTF-8, one item at a time. Options read in handleWarning set the layout: mode 0 prints each item
 * as a block of "name : value" lines. Any other mode prints a table, whose columns and header line
 * are fixed by the first item. Later items print their values in those same columns. Names are
 * sorted before use, so the column order is alphabetical.
 */
package WelveVex;

import java.util.Arrays;
import java.util.Vector;

public class ConsoleResultWriter implements ErrorListener2
{
   /**
    * Every field produced by padField is this many characters wide.
    */
   private int lineWidth = 20;
   private int verticalMode = 0;
   /**
    * rowCount counts the columns added during the current call, and it is reset at the start of
    * each handle call.
    */
   private int rowCount = 0;
   private Vector columnNames = null;
   private StringBuffer outputBuffer = new StringBuffer();
   private int itemCount = 0;
   private String headerLine = "";
   private String bodyText = "";

   private void buildRows(Appender metadata)
   {
      Vector vector = metadata.getNames((String)null, false);
      String[] names = new String[vector.size()];

      for (int i = 0; i < vector.size(); i++) {
         names[i] = (String)vector.elementAt(i);
      }

      Arrays.sort(names);
      if (verticalMode == 0) {
         bodyText += "\n  ##### Item " + itemCount + "#####\n";

         for (int i = 0; i < names.length; i++) {
            String name = names[i];
            // A name for which parseItemName returns null is skipped in every layout.
            QueryParams text = Utils.parseItemName(name);
            if (text != null) {
               bodyText = bodyText + "\n" + padField(name) + " : " + joinValues(metadata.getValues(name, true));
            }
         }
      } else if (columnNames == null) {
         columnNames = new Vector();
         String name;
         for (int i = 0; i < names.length; i++) {
            name = names[i];
            QueryParams text = Utils.parseItemName(name);
            // Names in the "rss" namespace are left out of the columns.
            if ((text != null) && (text.prefix == null || !text.prefix.equals("rss"))) {
               columnNames.add(name);
               headerLine = headerLine + padField(text.name);
               bodyText = bodyText + padField(joinValues(metadata.getValues(name, true)));
               rowCount++;
            }
         }

         // no non-rss column was found, so every column is shown
         if (rowCount == 0) {
            for (int i = 0; i < names.length; i++) {
               name = names[i];
               QueryParams text = Utils.parseItemName(name);
               if (text == null) {
                  continue;
               }
               columnNames.add(name);
               headerLine += padField(text.name);
               bodyText = bodyText + padField(joinValues(metadata.getValues(name, true)));
               rowCount++;
            }
         }
      } else {
         // Later items use the stored column order. A name that yields no values vector becomes an
         // empty padded field, because joinValues returns "".
         for (int i = 0; i < columnNames.size(); i++) {
            String name = (String)columnNames.elementAt(i);
            bodyText = bodyText + padField(joinValues(metadata.getValues(name, true)));
         }
      }
   }

   @Override
   public void handle(ScriptExecutionContext context, Appender metadata) throws DatabaseException
   {
      rowCount = 0;
      itemCount++;
      headerLine = "";
      bodyText = "";
      buildRows(metadata);
      // The header is written only for the first item. In mode 0 headerLine is never filled, so
      // this writes a blank line.
      if (itemCount == 1) {
         outputBuffer.append(headerLine + "\n");
      }

      outputBuffer.append(bodyText + "\n");
      writeOutput(context);
   }

   @Override
   public void handleError(ScriptExecutionContext context) throws DatabaseException
   {
      writeOutput(context);
   }

   @Override
   public void handleErrorWithCause(ScriptExecutionContext context, DatabaseException error) throws DatabaseException
   {
      throw error;
   }

   private void writeOutput(ScriptExecutionContext context) throws DatabaseException
   {
      try {
         byte[] bytes = ByteStrings.getUtf8Bytes(this.outputBuffer.toString());
         // If there is no response stream the text is dropped, but the buffer is still reset.
         if (context.responseStream != null) {
            context.responseStream.write(bytes);
            context.responseStream.flush();
         }

         // The buffer is reset only after a successful write; on failure the text stays buffered
         // and the error is wrapped in a DatabaseException.
         this.outputBuffer = new StringBuffer();
      }
      catch (Exception ex) {
         throw new DatabaseException("rsb:console_repsonse", "Unable to write to the console.The write failed because of the following error." + SqlException2.messageOf(ex));
      }
   }

   private String joinValues(Vector values)
   {
      String result = "";
      if (values != null) {
         // A single value is returned as it is. With several values, each value goes through
         // escapeChars with ',' and '/', and the results are joined with commas.
         if (values.size() == 1) {
            result = (String)values.elementAt(0);
         } else {
            for (int i = 0; i < values.size(); i++) {
               if (i != 0) {
                  result += ',';
               }

               String text = (String)values.elementAt(i);
               text = Utils.escapeChars(text, new char[]{','}, '/');
               result = result + text;
            }
         }
      }

      return result;
   }

   private String padField(String value)
   {
      // Values of lineWidth characters or more are cut. With width 20, a 25-character value
      // becomes 14 characters plus " ...", which is 18 characters, then padded to 20.
      if (value.length() > lineWidth - 1) {
         value = value.substring(0, lineWidth - 6) + " ...";
      }

      while (lineWidth - value.length() > 0) {
         // Mode 0 pads on the right, which gives left-aligned fields; the other mode pads on the
         // left, which gives right-aligned fields.
         if (verticalMode == 0) {
            value = value + " ";
         } else {
            value = " " + value;
         }
      }

      return value;
   }

   @Override
   public void handleWarning(ScriptExecutionContext context) throws DatabaseException
   {
      if (context.options.vertical) {
         verticalMode = 1;
      }

      String lineWidthStr = context.options.width;
      if (lineWidthStr != null) {
         // A width that parses to 0 is ignored. Widths below 10 are raised to 10, which keeps
         // lineWidth - 6 in padField from going negative.
         int width = CoreUtils.parseIntSafe(lineWidthStr);
         if (width != 0) {
            lineWidth = width;
         }

         if (lineWidth < 10) {
            lineWidth = 10;
         }
      }
   }
}
