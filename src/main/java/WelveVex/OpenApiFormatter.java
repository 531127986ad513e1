package WelveVex;

/**
 * Writes an OpenAPI 3.0 document of the resources listed by the items, in the same way as the
 * Swagger 2.0 one: the server URL is the base URL, and the schemas are kept under components.
 */
public class OpenApiFormatter extends SwaggerFormatter
{
   /**
    * {"openapi":"3.0.1","info":{...},"servers":[...],"paths":{...},"components":{"schemas":{...}}}
    */
   @Override
   protected String buildDocument()
   {
      StringBuilder doc = new StringBuilder();
      doc.append("{\"openapi\":\"3.0.1\",");
      appendInfo(doc);
      doc.append("\"servers\":[{\"url\":").append(quote(this.baseUrl)).append("}],");
      appendPaths(doc, "#/components/schemas/");
      doc.append(",\"components\":{\"schemas\":");
      appendSchemas(doc);
      doc.append("}}");
      return doc.toString();
   }

   /**
    * The schema of a response goes under its media type.
    */
   @Override
   protected void appendResponseSchema(StringBuilder doc, String schema)
   {
      doc.append(",\"content\":{\"application/json\":{\"schema\":").append(schema).append("}}");
   }
}
