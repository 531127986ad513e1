/*
 * Writes query rows as an OData JSON feed whose layout depends on odataVersion. Below 3.0 it uses
 * the verbose "d" wrapper with a __metadata object in each entry. From 3.0 it writes
 * odata.metadata, and from 4.0 @odata.context, followed by a "value" array. The calls run in
 * order: handleWarning precomputes the entry type and URI, writeFeedHeader opens the document,
 * appendRow writes each row, and writeFeedFooter closes it. Output builds up in body and is
 * flushed periodically and at the end, and a valid callback parameter wraps everything as JSONP.
 */
package WelveVex;

import java.util.Enumeration;
import java.util.Vector;

class ODataFeedWriter extends ODataFeedWriter2
{
   /**
    * Reserved words in the ODATA JSONP format response.
    */
   public static String metadataKey = "__metadata";
   /**
    * Names of the link and type entries that writeMetadataTo places inside each __metadata object.
    */
   public static String uriKey = "uri";

   public static String typeKey = "type";


   /**
    * Rows written by appendRow so far; nonzero means ", " goes before the next entry.
    */
   private int entryIndex = 0;

   /**
    * Set in handleWarning and reused for every pre-3.0 entry's metadata.
    */
   private String qualifiedTypeName = null;
   private String metadataUri = null;
   /**
    * Set once an error body has been written; writeFeedFooter then returns without closing
    * brackets or flushing.
    */
   private boolean linkWritten = false;


   @Override
   public void handleWarning(ScriptExecutionContext context) throws DatabaseException
   {
      super.handleWarning(context);

      // For example, containerName "Svc" and title "Orders" give "Svc.Orders". Both values are
      // computed after the base class handles the call, so they use the fields it has set.
      qualifiedTypeName = containerName + "." + title;
      metadataUri = baseUrl + feedTitle;
   }

   @Override
   protected boolean isJsonFormat()
   {
      return true;
   }


   @Override
   protected void writeErrorBody(ScriptExecutionContext context, DatabaseException e) throws DatabaseException
   {
      super.writeErrorBody(context, e);
      linkWritten = true;
   }


   @Override
   protected void writeFeedHeader(ScriptExecutionContext context, Appender meta) throws DatabaseException
   {
      // The JSONP opening here is matched by the ");" that writeFeedFooter appends.
      String callback = getCallback();
      if (!StringUtils2.isNullOrEmpty(callback))
         body.append(callback).append("(");

      // With 4.0, for instance, the header reads {"@odata.context":"<base>$metadata#<feed>", then
      // an optional count, then "value":[.
      if (odataVersion >= 3.0)
      {
         if (odataVersion >= 4.0)
            body.append("{\"@odata.context\":\"");
         else
            body.append("{\"odata.metadata\":\"");

         body.append(baseUrl).append("$metadata#").append(StringUtils2.encode(feedTitle)).append("\",");
         String countMetaData = "";
         // Below 4.0 a count is written only when inlinecount is allpages. From 4.0 it is written
         // when odata:count is true or return_count is non-blank. A missing count value is written
         // as 0.
         String countValue = params.getString("odata:return_count", true);
         if (odataVersion < 4.0)
         {
            if (StringUtils2.equalsIgnoreCase(params.getString("odata:inlinecount", true), "allpages"))
            {
               countMetaData = "\"odata.count\":" + ((null == countValue) ? "0" : countValue) + ",";
            }
         }
         else
         {
            if (StringUtils2.toBoolean(params.getString("odata:count", true), false) || !StringUtils2.isBlank(params.getString("odata:return_count", false)))
               countMetaData = "\"@odata.count\":" + ((null == countValue) ? "0" : countValue) + ",";
         }

         if (!StringUtils2.isBlank(countMetaData))
            body.append(countMetaData);

         body.append("\"value\":[");
      }
      else
      {
         // Version 1.0 opens {"d" : [ while 2.0 opens {"d" : {"results": [, and writeFeedFooter
         // closes each shape accordingly.
         if (odataVersion == 1.0)
         {
            body.append("{\r\n");
            body.append("\"d\" : ");
         }
         else
         {
            body.append("{\r\n");
            body.append("\"d\" : {\r\n");
            body.append("\"results\": ");
         }
         body.append("[");
      }
   }


   @Override
   protected void appendRow(ScriptExecutionContext context, Appender meta) throws DatabaseException
   {
      entryCount++;

      // Fills keyPredicate, which writeMetadataTo uses whenever it is given a blank key.
      buildKeyPredicate(meta);

      // In single-entry form the callback wraps the entry itself.
      if (formatAsEntry)
      {
         String callback = getCallback();
         if (!StringUtils2.isNullOrEmpty(callback))
         {
            body.append(callback).append("(");
         }
      }

      if (entryIndex > 0)
      {
         body.append(", ");
      }

      body.append("{");

      // From 3.0 the single entry gets a context line ending in /$entity (4.0) or /@Element (3.0).
      // Earlier versions open an inner "d" object, which is closed near the end of this method.
      if (formatAsEntry)
      {
         if (odataVersion >= 3.0)
         {
            if (odataVersion >= 4.0)
               body.append("\"@odata.context\":\"").append(baseUrl).append("$metadata#").append(StringUtils2.encode(feedTitle)).append("/$entity\"");
            else
               body.append("\"odata.metadata\":\"").append(baseUrl).append("$metadata#").append(StringUtils2.encode(feedTitle)).append("/@Element\"");

            appendSeparator();
         }
         else
         {
            body.append("\"d\" : {\r\n");
         }
      }

      if (odataVersion < 3.0)
         writeMetadata(metadataUri, qualifiedTypeName, "");


      Metadata row = context.getDataItem();
      // Relationships are indexed from 1. Each one is written only when the row holds expanded
      // fields named "<alias>:*".
      for (int parent = 1; parent <= meta.getCount("relationship:name"); parent ++)
      {
         String parentField = meta.getValueAt("relationship:name", parent);
         String alias = StringUtils2.normalizeName(parentField);
         String parentTitle = meta.getValueAt("relationship:table", parent);
         String type = meta.getValueAt("relationship:type", parent);

         Vector assocFields = row.findNames(alias + ":*");
         if (assocFields.size() > 0)
         {
            Vector selectedAssocFields = (Vector)this.expandFields.get(alias);
            // The detail row count comes from "<alias>_count" and defaults to 0; a multiplicity of
            // 1 forces exactly one row.
            int detailRows = StringUtils2.toInt(meta.getValue(alias + "_count"), 0);
            if (StringUtils2.toMultiplicity(type) == 1)
            {
               detailRows = 1;
            }

            // Below 3.0 the separator comes before the property, because metadata was already
            // written; from 3.0 it comes after, at the end of the relationship block.
            if (odataVersion < 3.0)
            {
               appendSeparator();
            }
            body.append("\"").append(parentField).append("\": ");
            Boolean isEmpty = true;
            StringBuffer buffer = new StringBuffer();
            String[] assocNames = new String[assocFields.size()];
            String[] assocValues = new String[assocFields.size()];
            String[] assocTypes = new String[assocFields.size()];
            // Fields outside the expand selection leave null slots that the row loop skips. The
            // type key strips the alias prefix: alias "Cust" with field "Cust:Name" reads
            // "Cust_Name_type".
            for (int j = 0; j < assocFields.size(); j++)
            {
               String childField = assocFields.get(j).toString();
               if ((null == selectedAssocFields || selectedAssocFields.contains(childField)) && childField.startsWith(alias + ":"))
               {
                  assocNames[j] = childField;
                  assocValues[j] = row.getString(childField, true);
                  assocTypes[j] = row.getValue(alias + "_" + childField.substring(alias.length() + 1) + "_type");
               }
            }

            // Detail row i reads each field's value as "<field>_i", for example "Cust:Name_0".
            // Below 3.0 its key comes from "<alias>_key" at position i+1 and is quoted when its
            // type is string: abc becomes ('abc') and 5 becomes (5).
            for (int i = 0; i < detailRows; i ++)
            {
               buffer.append("{");
               if (odataVersion < 3.0)
               {
                  String propsKey = meta.getValueAt(alias + "_key", i + 1);
                  if (!StringUtils2.isBlank(propsKey))
                  {
                     String keyType = meta.getValueAt(alias + "_key_type", i + 1);
                     if (StringUtils2.isEqual(keyType, "string"))
                        propsKey = "'" + propsKey + "'";

                     propsKey = "(" + propsKey + ")";
                  }

                  writeMetadataTo(baseUrl + parentTitle, containerName + "." + parentTitle, propsKey, buffer);
                  appendSeparatorTo(buffer);
               }

               Boolean appendCooma = false;

               for (int j = 0; j < assocFields.size(); j++)
               {
                  String childField = assocNames[j];
                  if (null != childField)
                  {
                     String value = meta.getValue(childField + "_" + i);
                     if (isEmpty && !StringUtils2.isBlank(value))
                     {
                        isEmpty = false;
                     }

                     if (appendCooma)
                        appendSeparatorTo(buffer);
                     writePropertyTo(assocValues[j], assocTypes[j], value, buffer);
                     appendCooma = true;
                  }
               }

               buffer.append("}");
               if (i < detailRows - 1)
                  appendSeparatorTo(buffer);
            }

            // If every detail value is blank, a to-many relationship (multiplicity 0) writes []
            // and any other writes null. Otherwise the buffered objects are written as an array or
            // as a single object.
            if (isEmpty)
            {
               if (StringUtils2.toMultiplicity(type) == 0)
                  body.append("[]");
               else
                  body.append("null");
            }
            else if (StringUtils2.toMultiplicity(type) == 0)
               body.append("[").append(buffer).append("]");
            else
               body.append(buffer);

            if (odataVersion > 2.0)
               appendSeparator();
         }
      }


      boolean appendCooma = false;

      java.util.Enumeration names;

      // With selectAll every metadata name is written. Otherwise only configured columns are
      // written, further filtered by selectedFields unless it is empty or contains "*".
      if (selectAll)
      {
         names = meta.getNames((String) null, false).elements();
      }
      else
      {
         names = columns.keys();
      }

      while (names.hasMoreElements())
      {
         String name = (String)names.nextElement();
         Column column = getColumn(name);
         String fullName = StringUtils2.normalizeName(column.name);
         if (selectedFields.size() > 0 && !selectedFields.containsKey("*") && !selectedFields.containsKey(fullName))
         {
            continue;
         }
         // The lookup falls back from the raw name to the normalized name, and only the first
         // value is written, as null when there is none.
         Vector values = meta.getValues(name, true);
         if (null == values)
            values = meta.getValues(fullName, true);

         // Below 3.0 a separator always precedes a property because metadata came first; from 3.0
         // one goes only between properties.
         if (odataVersion < 3.0 || appendCooma)
            appendSeparator();

         String type = column.type;
         if (!selectAll)
            name = column.name;
         writeProperty(name, type, null == values ? null : (String)values.elementAt(0));
         appendCooma = true;
      }

      // When no column was written, any trailing ", " left by a relationship block is removed so
      // the object closes cleanly.
      if (!appendCooma)
         trimTrailingComma(body);

      // Closes the inner "d" object opened for a pre-3.0 single entry.
      if (formatAsEntry && odataVersion <= 2.0)
      {
         body.append("}");
      }

      body.append("}");

      // Once the counter passes 150 the buffered output is flushed and the counter restarts at 0,
      // which bounds how much text body holds.
      chunkCount ++;
      if (chunkCount > 150)
      {
         flushOutput(context);
         chunkCount = 0;
      }

      entryIndex ++;
   }


   @Override
   protected void writeFeedFooter(ScriptExecutionContext context) throws DatabaseException
   {
      // After an error body nothing more is appended, not even the callback's closing ");".
      if (linkWritten)
         return;

      if (!formatAsEntry)
      {
         if (odataVersion >= 3.0)
         {
            // From 3.0 the feed closes as ]} or, when there is a next page, as ], then an
            // odata.nextLink or @odata.nextLink property, then }.
            String nextUrl = getNextLink(context);
            if (StringUtils2.isNullOrEmpty(nextUrl))
            {
               body.append("]}");
            }
            else
            {
               body.append("],\r\n");
               if (odataVersion >= 4.0)
                  body.append("\"@odata.nextLink\":\"");
               else
                  body.append("\"odata.nextLink\":\"");

               body.append(nextUrl).append("\"\r\n}");
            }
         }
         else
         {
            // Version 1.0 closes the "d" array and the outer object. Version 2.0 can also add
            // __next, taken from the row's odata:nexturl or else from getNextLink, and __count,
            // taken from odata:count or else from return_count, before closing "results" and the
            // outer object.
            body.append("\r\n]");
            if (odataVersion == 1.0)
            {
               body.append("}");
            }
            else
            {
               String nextUrl = context.getDataItem().getValue("odata:nexturl");
               if (StringUtils2.isNullOrEmpty(nextUrl))
                  nextUrl = getNextLink(context);
               if (!StringUtils2.isNullOrEmpty(nextUrl))
               {
                  body.append(",\r\n\"__next\": \"").append(nextUrl).append("\"");
               }

               String countValue = params.getString("odata:count", true);
               if (StringUtils2.isNullOrEmpty(countValue))
                  countValue = params.getString("odata:return_count", true);

               if (!StringUtils2.isNullOrEmpty(countValue))
                  body.append(",\r\n\"__count\": \"").append(countValue).append("\"");
               body.append("\r\n}\r\n");
               body.append("}");
            }
         }
      }

      String callback = getCallback();
      if (!StringUtils2.isNullOrEmpty(callback))
         body.append(");");

      flushOutput(context);
   }


   private void writeMetadata(String uri, String type, String propsKey)
   {
      writeMetadataTo(uri, type, propsKey, body);
   }


   /**
    * Produces "__metadata": {"uri": "<uri><key>", "type": "<type>"}. A blank key falls back to
    * keyPredicate, and the comma before type is written only when a uri precedes it.
    */
   private void writeMetadataTo(String uri, String type, String propsKey, StringBuffer buffer)
   {
      buffer.append("\r\n\"").append(metadataKey).append("\": {\r\n");
      if (uri != null)
      {
         if (StringUtils2.isBlank(propsKey))
            propsKey = keyPredicate.toString();

         buffer.append("\"").append(uriKey).append("\": \"").append(uri).append(propsKey).append("\"");
      }

      if (type != null)
      {
         if (uri != null)
            appendSeparatorTo(buffer);

         buffer.append("\"").append(typeKey).append("\": \"").append(type).append("\"\r\n");
      }

      buffer.append("}");
   }


   /**
    * A callback is used only when it is one or more dotted identifiers, such as app.handle; any
    * other value yields null, and the output is then not wrapped.
    */
   private String getCallback() throws DatabaseException
   {
      String callback = params.getString("odata:callback", true);
      if (callback != null && !callback.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*"))
         return null;
      return callback;
   }


   /**
    * Removes a final ", " when the buffer ends with one and otherwise leaves the buffer unchanged.
    */
   private void trimTrailingComma(StringBuffer buffer)
   {
      String endStr = buffer.substring(buffer.length() - ", ".length());
      if (StringUtils2.equalsIgnoreCase(", ", endStr))
         buffer.delete(buffer.length() - ", ".length(), buffer.length());
   }

}
