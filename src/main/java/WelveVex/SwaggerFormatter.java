package WelveVex;

import java.util.Vector;

/**
 * Writes a Swagger 2.0 document that describes the resources listed by the items: each item
 * with an "odata:name" becomes a path, and the outputs of the operation of that name, when the
 * options hold one, become the properties of its schema. The document is written at the end.
 */
public class SwaggerFormatter implements ErrorListener2
{
   protected String title = "";
   protected String description = "";
   protected String baseUrl = "";
   protected Vector<String> names = new Vector<String>();
   protected Vector<OperationInfo> operations = new Vector<OperationInfo>();

   /**
    * The title, description and base URL come from the feed item of the request.
    */
   @Override
   public void handleWarning(ScriptExecutionContext context) throws DatabaseException
   {
      Appender feed = context.getDataItem();
      if (feed != null) {
         this.title = valueOr(feed.getValue("odata:title"), valueOr(feed.getValue("rss:title"), "Default"));
         this.description = valueOr(feed.getValue("rss:description"), "");
         this.baseUrl = valueOr(feed.getValue("odata:link"), valueOr(feed.getValue("rss:link"), ""));
      }
   }

   @Override
   public void handle(ScriptExecutionContext context, Appender item) throws DatabaseException
   {
      String name = item == null ? null : item.getValue("odata:name");
      if (StringUtils2.isNullOrEmpty(name)) {
         return;
      }
      OperationInfo operation = null;
      if (context.options.properties != null) {
         Object found = context.options.properties.get(name);
         if (found == null) {
            found = context.options.properties.get(name.toLowerCase());
         }
         if (found instanceof OperationInfo) {
            operation = (OperationInfo) found;
         }
      }
      this.names.add(name);
      this.operations.add(operation);
   }

   @Override
   public void handleError(ScriptExecutionContext context) throws DatabaseException
   {
      writeOutput(context, buildDocument());
   }

   @Override
   public void handleErrorWithCause(ScriptExecutionContext context, DatabaseException error) throws DatabaseException
   {
      throw error;
   }

   /**
    * {"swagger":"2.0","info":{...},"host":...,"basePath":...,"paths":{...},"definitions":{...}}
    */
   protected String buildDocument()
   {
      StringBuilder doc = new StringBuilder();
      doc.append("{\"swagger\":\"2.0\",");
      appendInfo(doc);
      String host = "";
      String basePath = "/";
      String schemes = "https";
      int scheme = this.baseUrl.indexOf("://");
      if (scheme > 0) {
         schemes = this.baseUrl.substring(0, scheme);
         String rest = this.baseUrl.substring(scheme + 3);
         int slash = rest.indexOf('/');
         host = slash < 0 ? rest : rest.substring(0, slash);
         basePath = slash < 0 ? "/" : rest.substring(slash);
      }
      doc.append("\"host\":").append(quote(host)).append(',');
      doc.append("\"basePath\":").append(quote(basePath)).append(',');
      doc.append("\"schemes\":[").append(quote(schemes)).append("],");
      doc.append("\"produces\":[\"application/json\"],");
      appendPaths(doc, "#/definitions/");
      doc.append(",\"definitions\":");
      appendSchemas(doc);
      doc.append('}');
      return doc.toString();
   }

   protected void appendInfo(StringBuilder doc)
   {
      doc.append("\"info\":{\"title\":").append(quote(this.title));
      doc.append(",\"description\":").append(quote(this.description));
      doc.append(",\"version\":\"1.0\"},");
   }

   /**
    * "paths": one GET per resource, answering with an array of its schema.
    */
   protected void appendPaths(StringBuilder doc, String refPrefix)
   {
      doc.append("\"paths\":{");
      for (int i = 0; i < this.names.size(); i++) {
         String name = this.names.get(i);
         if (i > 0) {
            doc.append(',');
         }
         doc.append(quote("/" + name)).append(":{\"get\":{");
         doc.append("\"operationId\":").append(quote("get" + name)).append(',');
         doc.append("\"responses\":{\"200\":{\"description\":").append(quote("The " + name + " items."));
         appendResponseSchema(doc, "{\"type\":\"array\",\"items\":{\"$ref\":" + quote(refPrefix + name) + "}}");
         doc.append("}}}}");
      }
      doc.append('}');
   }

   protected void appendResponseSchema(StringBuilder doc, String schema)
   {
      doc.append(",\"schema\":").append(schema);
   }

   /**
    * One object schema per resource; its properties are the outputs of its operation.
    */
   protected void appendSchemas(StringBuilder doc)
   {
      doc.append('{');
      for (int i = 0; i < this.names.size(); i++) {
         if (i > 0) {
            doc.append(',');
         }
         doc.append(quote(this.names.get(i))).append(":{\"type\":\"object\",\"properties\":{");
         OperationInfo operation = this.operations.get(i);
         if (operation != null && operation.outputs != null) {
            for (int k = 0; k < operation.outputs.size(); k++) {
               AttributeInfo attr = (AttributeInfo) operation.outputs.elementAt(k);
               if (k > 0) {
                  doc.append(',');
               }
               String label = StringUtils2.isNullOrEmpty(attr.alias) ? attr.name : attr.alias;
               doc.append(quote(label)).append(':').append(typeSchema(attr.dataType, attr.description));
            }
         }
         doc.append("}}");
      }
      doc.append('}');
   }

   /**
    * The JSON schema type of a data type: integers, numbers and booleans by name, dates as
    * date-time strings, anything else as a string.
    */
   protected static String typeSchema(String dataType, String description)
   {
      String type = dataType == null ? "" : dataType.toLowerCase();
      String schema;
      if (type.equals("int") || type.equals("integer") || type.equals("long") || type.equals("short") || type.equals("bigint") || type.equals("tinyint")) {
         schema = "\"type\":\"integer\"";
      } else if (type.equals("double") || type.equals("float") || type.equals("decimal") || type.equals("number") || type.equals("real")) {
         schema = "\"type\":\"number\"";
      } else if (type.equals("bool") || type.equals("boolean")) {
         schema = "\"type\":\"boolean\"";
      } else if (type.equals("datetime") || type.equals("timestamp")) {
         schema = "\"type\":\"string\",\"format\":\"date-time\"";
      } else if (type.equals("date")) {
         schema = "\"type\":\"string\",\"format\":\"date\"";
      } else {
         schema = "\"type\":\"string\"";
      }
      if (!StringUtils2.isNullOrEmpty(description)) {
         schema += ",\"description\":" + quote(description);
      }
      return "{" + schema + "}";
   }

   protected static String quote(String text)
   {
      return "\"" + JsonEncoder.escapeString(text == null ? "" : text, false, false) + "\"";
   }

   private static String valueOr(String value, String fallback)
   {
      return StringUtils2.isNullOrEmpty(value) ? fallback : value;
   }

   protected void writeOutput(ScriptExecutionContext context, String text) throws DatabaseException
   {
      try {
         if (context.responseStream != null) {
            context.responseStream.write(ByteStrings.getUtf8Bytes(text));
            context.responseStream.flush();
         }
      }
      catch (Exception ex) {
         throw new DatabaseException("rsb:swagger_response", "Unable to write the response. The write failed because of the following error." + SqlException2.messageOf(ex));
      }
   }
}
