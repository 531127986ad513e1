package WelveVex;

import java.util.Hashtable;

/**
 * Keeps the JSON schemas already read, by file name, so a file is read only once while caching
 * is enabled. Shared by every component.
 */
class JsonSchemaCache {
  public static boolean enabled = false;

  private static Hashtable schemas = new Hashtable();

  public static JsonSchemaDefinition get(String fileName) {
    synchronized (schemas) {
      return (JsonSchemaDefinition) schemas.get(fileName);
    }
  }

  public static void put(String fileName, JsonSchemaDefinition schema) {
    synchronized (schemas) {
      schemas.put(fileName, schema);
    }
  }

  public static void clear() {
    synchronized (schemas) {
      schemas.clear();
    }
  }
}
