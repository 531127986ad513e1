package WelveVex;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Class to load schemas.
 */
public class SchemaLoader2 extends ResultBase {

  /**
   * Names of the loaded schemas.
   */
  private Vector names = new Vector();

  /**
   * Filenames, upper case.
   */
  private Vector fileNames = new Vector();

  /**
   * Loaded schemas.
   */
  private Vector schemas = new Vector();

  /**
   * Loop marker passed to the schema parser.
   */
  private String rootName = "";
  /**
   * Root element passed to the schema parser.
   */
  private String namespaceUri = "";
  /**
   * First part of the name of schemas that have none.
   */
  private String targetPrefix = "";
  /**
   * Second part of the name of schemas that have none.
   */
  private String targetNamespace = "";
  /**
   * Root level passed to the schema loader.
   */
  private String defaultNamespace = "";

  /**
   * Create a new SchemaLoader.
   */
  public SchemaLoader2() {
    // The loop marker defaults to "Loop" until setRootName is called.
    this.rootName = "Loop";
  }

  /**
   * Set the root node name.
   * @param v root node name
   */
  public void setRootName(String v) {
    this.rootName = v;
  }

  /**
   * Set the root node namespace.
   * @param v root node namespace
   */
  public void setNamespaceUri(String v) {
    this.namespaceUri = v;
  }

  /**
   * Set the namespace prefix.
   * @param v namespace prefix
   */
  public void setTargetPrefix(String v) {
    this.targetPrefix = v;
  }

  /**
   * Set the target namespace.
   * @param v target namespace
   */
  public void setTargetNamespace(String v) {
    this.targetNamespace = v;
  }

  /**
   * Set the default namespace.
   * @param v default namespace
   */
  public void setDefaultNamespace(String v) {
    this.defaultNamespace = v;
  }

  /**
   * Get a list of the schemas.
   */
  public Vector getSchemas() {
    return schemas;
  }

  /**
   * Load the specified schema file.
   * @param path the path to the schema file.
   * @param schemaType the type of schema file. Use 0 to detect it from the file.
   */
  public void loadSchema(String path, int schemaType) throws ApiException {
    int before = schemas.size();
    try {
      // In auto-detect mode, only a .json extension reaches loadNamedStream; anything unmatched
      // goes to loadBotsSchemas.
      if (schemaType == 0) {
        if (isBinarySchema(path)) {
          loadXsdFile(path);
        }
        else if (isXsdFile(path)) {
          loadPythonSchema(path);
        }
        else if (isPythonFile(path)) {
          loadConfigSchema(path);
        }
        else if (isConfigFile(path)) {
          loadJsonSchema(path);
        }
        else if (isJsonFile(path)) {
          loadNamedStream(path, null, defaultNamespace);
        }
        else {
          loadBotsSchemas(path);
        }
      }
      else if (schemaType == 1) {
        loadXsdFile(path);
      }
      else if (schemaType == 2) {
        loadPythonSchema(path);
      }
      else if (schemaType == 3) {
        loadBotsSchemas(path);
      }
      else if (schemaType == 4) {
        loadConfigSchema(path);
      }
      else if (schemaType == 5) {
        loadJsonSchema(path);
      }
      else if (schemaType == 6) {
        loadNamedStream(path, null, defaultNamespace);
      }
      else {
        throw new ApiException(1044, "Invalid schema format.");
      }
      // The schema was loaded successfully.
      while (fileNames.size() < before) {
        fileNames.add("");
      }
      for (int i = before; i < schemas.size(); i++) {
        recordFileName(path);
      }
    }
    catch (IOException err) {
      // IO errors are wrapped; an ApiException thrown by a loader passes through unchanged.
      throw new ApiException(err);
    }
  }

  /**
   * Find a schema matching the criteria.
   * @param standard The standard to find a schema of.
   * @param transCode Transaction code.
   * @return the schema or null.
   */
  public EdiTransactionDef findSchema(EdiSyntax standard, String transCode) {
    String edifactCode = standard.getToken();
    String beMa = null;
    // A token longer than five characters is tried first in full, then cut to five characters. For
    // example, "D96A-EXTRA" with "ORDERS" tries "D96A-EXTRA-ORDERS", then "D96A--ORDERS".
    if (edifactCode.length() > 5) {
      beMa = (edifactCode + '-' + transCode).toUpperCase();
      edifactCode = edifactCode.substring(0, 5);
    }
    String key = (edifactCode + '-' + transCode).toUpperCase();
    int max = names.size();
    for (int i = 0; i < max; i++) {
      // names and schemas are parallel lists, so index i in one selects the same schema in the
      // other.
      if (beMa != null && beMa.equals(names.get(i))) {
        return (EdiTransactionDef)schemas.get(i);
      }
      if (key.equals(names.get(i))) {
        return (EdiTransactionDef)schemas.get(i);
      }
    }
    int type = standard.getFieldCount();
    EdiSyntax fallback = standard.getFallback();
    if (fallback != null) {
      type = fallback.getFieldCount();
    }
    // For type 1 and CONTRL, any schema name ending in "CONTRL" matches, whatever its version.
    if (type == 1 && StringUtil3.equalsNullSafe(transCode, "CONTRL")) {
      max = names.size();
      for (int i = 0; i < max; i++) {
        key = (String)names.get(i);
        if (key.endsWith("CONTRL")) {
          return (EdiTransactionDef)schemas.get(i);
        }
      }
    }
    if (type == 4) {
      max = this.fileNames.size();
      // fileNames is indexed alongside schemas here. loadSchema keeps that pairing by recording one
      // file name per schema it adds.
      for (int i = 0; i < max; i++) {
        if (((String)this.fileNames.get(i)).indexOf(key) >= 0) {
          return (EdiTransactionDef)schemas.get(i);
        }
      }
    }
    return null;
  }

  /**
   * Load a schema file with the segment parser.
   * @param layout the path to the schema file.
   */
  public void loadXsdFile(String layout) throws ApiException {
    SegmentXmlParser parser = new SegmentXmlParser();
    EdiTransactionDef schema = parser.parseString(layout);
    this.schemas.add(schema);
    recordName(schema);
  }

  /**
   * Load a schema file with the schema parser.
   * @param fileName the file to parse.
   */
  public void loadPythonSchema(String fileName) throws ApiException {
    SchemaParser parser = new SchemaParser();
    parser.setLoopMarker(rootName);
    parser.setRootElement(namespaceUri);
    EdiTransactionDef schema = parser.parse(fileName);
    this.schemas.add(schema);
    recordName(schema);
  }

  /**
   * Load a schema file with the message builder.
   * @param fileName the file to parse.
   */
  public void loadConfigSchema(String fileName) throws ApiException {
    EdiMessageBuilder parser = new EdiMessageBuilder();
    EdiTransactionDef schema = parser.buildMessage(fileName);
    this.schemas.add(schema);
    recordName(schema);
  }

  /**
   * Load a schema file with the converter.
   * @param fileName the file to parse.
   */
  public void loadJsonSchema(String fileName) throws ApiException {
    EdiConverter parser = new EdiConverter();
    EdiTransactionDef schema = parser.convert(fileName);
    this.schemas.add(schema);
    recordName(schema);
  }

  /**
   * Load all schemas in the specified file.
   * @param fileName the file to parse.
   */
  public void loadBotsSchemas(String fileName) throws ApiException {
    SchemaParser2 parser = new SchemaParser2();
    EdiTransactionDef[] schemaList = parser.parseSchema(fileName);
    for (int i = 0; i < schemaList.length; i++) {
      this.schemas.add(schemaList[i]);
      recordName(schemaList[i]);
    }
  }

  /**
   * Load a schema from a file or stream and add it to the schemas list.
   * @param name the name of the schema file.
   * @param stream the input stream containing the schema data.
   * @param rootLevel the name of the root level.
   */
  public void loadNamedStream(String name, InputStream stream, String rootLevel) throws ApiException {
    SchemaLoader loader = new SchemaLoader();
    EdiTransactionDef schema = loader.load(name, stream, rootLevel);
    this.schemas.add(schema);
    recordName(schema);
  }

  /**
   * Parse an input stream as the specified format and add it to the schemas list.
   * @param stream the input stream.
   * @param schemaType the type of schema parser to use.
   */
  public void loadStreamFormat(InputStream stream, int schemaType) throws ApiException {
    if (schemaType == 0) {
      throw new ApiException(1044, "Schema format (automatic) cannot be used with input stream.");
    }
    else if (schemaType == 1) {
      loadSegmentStream(stream);
    }
    else if (schemaType == 2) {
      loadXsdStream(stream);
    }
    else if (schemaType == 3) {
      loadBotsStream(stream);
    }
    else if (schemaType == 4) {
      throw new ApiException(1044, "Schema format (BOTS) cannot be used with input stream.");
    }
    else if (schemaType == 6) {
      loadNamedStream(null, stream, defaultNamespace);
    }
    else if (schemaType == 5) {
      throw new ApiException(1044, "Schema format (Altova) cannot be used with input stream.");
    }
    else {
      throw new ApiException(1044, "Invalid schema format.");
    }
  }

  /**
   * Load a segments schema file.
   * @param stream the input stream with the schema file.
   */
  public void loadSegmentStream(InputStream stream) throws ApiException {
    SegmentXmlParser parser = new SegmentXmlParser();
    EdiTransactionDef schema = parser.parseStream(stream);
    // Stream loads record the schema name but never a file name, so the type-4 fallback cannot
    // find them.
    recordName(schema);
    this.schemas.add(schema);
  }

  /**
   * Load a schema with the schema parser.
   * @param stream the input stream with the schema file.
   */
  public void loadXsdStream(InputStream stream) throws ApiException {
    SchemaParser parser = new SchemaParser();
    parser.setLoopMarker(rootName);
    parser.setRootElement(namespaceUri);
    EdiTransactionDef schema = parser.parse(stream);
    recordName(schema);
    this.schemas.add(schema);
  }

  /**
   * Load all schemas in the stream.
   * @param stream the input stream with the schema file.
   */
  public void loadBotsStream(InputStream stream) throws ApiException {
    SchemaParser2 parser = new SchemaParser2();
    EdiTransactionDef[] schemaList = parser.parseSchema(stream);
    for (int i = 0; i < schemaList.length; i++) {
      recordName(schemaList[i]);
      this.schemas.add(schemaList[i]);
    }
  }

  /**
   * Record the filename that was loaded.
   * @param fileName the filename.
   */
  public void recordFileName(String fileName) {
    // Keeps only the last path part, upper-cased, with underscores turned into dashes, so a file
    // named "d96a_orders.xml" is stored as "D96A-ORDERS.XML".
    fileName = fileName.replace("\\", "/");
    fileName = fileName.substring(fileName.lastIndexOf('/') + 1).replace("_", "-").toUpperCase();
    this.fileNames.add(fileName);
  }

  /**
   * Add the schema name to the names list.
   * @param schema the schema to add the name of.
   */
  private void recordName(EdiTransactionDef schema) {
    String versionDoc = schema.getVersionDocKey();
    // An empty or "-" key is replaced by the configured prefix, cut to five characters, and the
    // namespace, but only when both are set.
    if ((versionDoc.length() <= 0) || versionDoc.equals("-")) {
      if (targetPrefix.length() > 0 && targetNamespace.length() > 0) {
        String edifactCode = targetPrefix;
        if (edifactCode.length() > 5) {
          edifactCode = edifactCode.substring(0, 5);
        }
        versionDoc = edifactCode + '-' + targetNamespace;
      }
    }
    versionDoc = versionDoc.toUpperCase();
    // Exactly one name is added per schema, which keeps names aligned with schemas.
    names.add(versionDoc);
  }

  /**
   * Check the filename extension.
   * @return true if the extension is XSD.
   */
  private boolean isXsdFile(String fileName) {
    fileName = StringUtil3.toLowerRoot(fileName);
    return fileName.endsWith(".xsd");
  }

  /**
   * Check the filename extension.
   * @return true if the extension is PY.
   */
  private boolean isPythonFile(String fileName) {
    fileName = StringUtil3.toLowerRoot(fileName);
    return fileName.endsWith(".py");
  }

  /**
   * Check the filename extension.
   * @return true if the extension is CONFIG.
   */
  private boolean isConfigFile(String fileName) {
    fileName = StringUtil3.toLowerRoot(fileName);
    return fileName.endsWith(".config");
  }

  /**
   * Check the filename extension.
   * @return true if the extension is JSON.
   */
  private boolean isJsonFile(String fileName) {
    fileName = StringUtil3.toLowerRoot(fileName);
    return fileName.endsWith(".json");
  }

  /**
   * Check the contents of the file, which does not have to be as per extension.
   * @return true if the content indicates a binary schema.
   */
  private boolean isBinarySchema(String fileName) throws IOException {
    FileInputStream reader = null;
    try {
      reader = new FileInputStream(fileName);
      byte[] bytes = new byte[2];
      // A file shorter than two bytes leaves zeros in the buffer, so it is treated as not binary.
      reader.read(bytes, 0, bytes.length);
      if (bytes[0] == 7 && bytes[1] == 2) {
        return true;
      }
      // The header 7,1 marks an older binary format and raises an error rather than falling back
      // to the other loaders.
      if (bytes[0] == 7 && bytes[1] == 1) {
        throw new ApiException(1044, "Invalid binary schema format. This binary schema is not compatible with this edition. Please recompile the schema.");
      }
      return false;
    }
    finally {
      if (reader != null) {
        reader.close();
      }
    }
  }
}
