/*
 * Builds an EDMX metadata XML document piece by piece. handle runs once per result and writes an
 * entity type, singleton or action, and handleError completes the document. Entity types, complex
 * types and version-4.0 actions go straight into body. Entries for the entity container and
 * association sets are gathered in string fields and only appear when handleError writes
 * EntityContainer. Associations for versions before 4.0 are written just before the container.
 * writeHeader picks the indents and header for odataVersion, and both entry points call it first
 * if it has not run.
 */
package WelveVex;

import java.io.OutputStream;
import java.util.Vector;

/**
 *  OData metadata writer. Produces the EDMX metadata document as XML.
 */
@SuppressWarnings("rawtypes")
public class EdmxMetadataWriter extends ODataResponseWriter {

  /**
   * Set at the start of writeHeader, so the header is attempted at most once.
   */
  private boolean headerWritten = false;
  public OutputStream output = null;
  private Appender context = null;
  /**
   * Collects EntitySet, Singleton and import entries in call order, for the EntityContainer
   * element.
   */
  private String entitySetsXml = "";
  /**
   * Association elements built by buildAssociation, only for versions below 4.0.
   */
  private String associationsXml = "";
  /**
   * Filled by buildAssociation as a side effect, alongside associationsXml.
   */
  private String associationSetsXml = "";
  DatabaseException error;
  // Indents of the document levels: edmx:DataServices, Schema, the schema items, their members
  // and the members' children. Versions before 3.0 use a unit of four spaces, as their header does.
  private String dataServicesIndent = INDENT_UNIT;
  private String schemaIndent = INDENT_2;
  private String schemaItemIndent = INDENT_3;
  private String memberIndent = INDENT_4;
  private String childIndent = INDENT_5;

  /**
   * Completes the document with the entity container and the closing elements.
   */
  @Override
  public void handleError(ScriptExecutionContext ctx) throws DatabaseException
  {
    // Writes the header if no handle call has done so, so a document with no results still has its
    // opening elements.
    if (!headerWritten) writeHeader(ctx);

    // Associations are placed after every entity type and before the container.
    if (!StringUtils2.isNullOrEmpty(associationsXml))
    {
      body.append( schemaItemIndent+ associationsXml);
    }

    body.append(schemaItemIndent+ "<EntityContainer Name=\"" + containerName + "\"");
    // Only versions below 4.0 mark the container as the default.
    if (odataVersion < 4.0)
      body.append(" m:IsDefaultEntityContainer=\"true\"");
    body.append(">\r\n");
    // The entity set and import entries gathered by writeEntityType and writeAction.
    body.append(entitySetsXml);
    // AssociationSets are written for every version before 4.0, together with the associations.
    if (odataVersion < 4.0)
      body.append(associationSetsXml);
    body.append(schemaItemIndent+ "</EntityContainer>\r\n");
    body.append(schemaIndent+ "</Schema>\r\n");
    body.append(dataServicesIndent+ "</edmx:DataServices>\r\n</edmx:Edmx>\r\n");
    flushOutput(ctx);
  }

  /**
   * Writes the entity type, singleton or action described by the given result.
   */
  @Override
  public void handle(ScriptExecutionContext ctx, Appender result) throws DatabaseException {
    if (!headerWritten) writeHeader(ctx);

    // The odata:type attribute selects the writer. A "singleton" at version 3.0 or lower falls
    // through and is written as an entity set.
    String columnType = result.getAttribute("odata:type");
    if (columnType != null && columnType.equals("action")) {
      writeAction(ctx,  result);
    } else if (columnType != null && columnType.equals("singleton") && this.odataVersion > 3.0) {
      writeEntityType(ctx, result, true);
    } else {
      writeEntityType(ctx, result, false);
    }
  }

  @Override
  protected void writeErrorBody(ScriptExecutionContext ctx, DatabaseException e)
  {
    // Only clears the session-held value; nothing is written to body.
    SessionContextHolder.get().getValue().clear();
  }

  /**
   * Writes the XML declaration and the opening elements for the configured OData version.
   */
  private void writeHeader(ScriptExecutionContext ctx) throws DatabaseException {
    // Set before the try, so a failure inside does not lead to a second header attempt.
    headerWritten = true;

    try {
      // The data item is taken from the first context only.
      if (context == null) context = ctx.getDataItem();
      // The content type is set only when an _httpheaders item exists.
      if (ctx.getItemOrNull("_httpheaders") != null)
        ctx.getItemOrNull("_httpheaders").setHeader("Content-Type", "application/xml;charset=utf-8");

      // An empty container name is replaced by the fixed default, which then also serves as the
      // schema namespace and type qualifier.
      if (this.containerName == null || this.containerName.length() <= 0) {
        this.containerName = "AcmeDB";
      }

      // There are three header forms: 4.0 or higher, exactly 3.0, and anything else. A version
      // such as 3.5 takes the last form.
      if (this.odataVersion >= 4.0) {
        body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<edmx:Edmx Version=\"4.0\" xmlns:edmx=\"http://docs.oasis-open.org/odata/ns/edmx\">\r\n  <edmx:DataServices>\r\n    <Schema Namespace=\""
                + this.containerName + "\" xmlns=\"http://docs.oasis-open.org/odata/ns/edm\">\r\n");
      } else if (this.odataVersion == 3.0) {
        body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<edmx:Edmx Version=\"1.0\" xmlns:edmx=\"http://schemas.microsoft.com/ado/2007/06/edmx\">\r\n  <edmx:DataServices m:DataServiceVersion=\"3.0\" m:MaxDataServiceVersion=\"3.0\" xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\">\r\n    <Schema Namespace=\""
                + this.containerName + "\" xmlns=\"http://schemas.microsoft.com/ado/2009/11/edm\">\r\n");
      } else {
        dataServicesIndent = INDENT_2;
        schemaIndent = INDENT_4;
        schemaItemIndent = INDENT_4 + INDENT_2;
        memberIndent = INDENT_4 + INDENT_4;
        childIndent = INDENT_5 + INDENT_5;
        body.append("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\r\n<edmx:Edmx Version=\"1.0\" xmlns:edmx=\"http://schemas.microsoft.com/ado/2007/06/edmx\">\r\n    <edmx:DataServices xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\" m:DataServiceVersion=\"2.0\">\r\n        <Schema Namespace=\""
                + this.containerName + "\" xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\" xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\" xmlns=\"http://schemas.microsoft.com/ado/2007/05/edm\">\r\n");
      }
    } catch(RuntimeException ex) {
      // Runtime errors from the header are passed on to handleErrorWithCause as a
      // DatabaseException.
      handleErrorWithCause(ctx, new DatabaseException("", ex.getMessage(), ex));
    }
  }

  /**
   * Build the property string for the XML response
   */
  private String buildPropertyXml(String columnName, String columnType, String size, String isPk, String nullable) {
    // An empty size gives MaxLength="Max" on string and binary properties.
    String typeLen = StringUtil2.isEmpty(size)?"Max":size;
    String allowNull = nullable.toLowerCase();
    // Key columns are always non-nullable; isPk "TRUE" with nullable "true" gives
    // Nullable="false".
    if (isPk.toLowerCase().equals("true")) allowNull = "false";
    // Property lines start with a tab, not with one of the indent fields.
    String property = "\t<Property Name=\"" + columnName + "\" Type=\"";
    // Matching is on the lowercased, trimmed type, so " DateTime " becomes "datetime".
    columnType = columnType.toLowerCase().trim();

    // The checks run in order, so the exact "date" at 4.0 gives Edm.Date. Otherwise date-prefixed
    // types give Edm.DateTime, or Edm.DateTimeOffset from 4.0 on; for example "datetime2" at 3.0
    // gives Edm.DateTime.
    if (this.odataVersion >= 4.0 && columnType.equals("date")) {
      property += "Edm.Date\" Nullable=\"" + allowNull + "\"";
    } else if ((columnType.startsWith("date")) || (columnType.startsWith("datetime"))) {
      property += "Edm.DateTime" + (this.odataVersion >= 4.0 ? "Offset" : "") + "\" Nullable=\"" + allowNull + "\"";
    } else if (columnType.equals("time")) {
      property += "Edm.Time" + (this.odataVersion >= 4.0 ? "OfDay" : "") + "\" Nullable=\"" + allowNull + "\"";
    } else if ((columnType.startsWith("int64")) || (columnType.startsWith("long"))) {
      property += "Edm.Int64\" Nullable=\"" + allowNull + "\"";
    } else if ((columnType.startsWith("int")) || (columnType.startsWith("integer"))) {
      property += "Edm.Int32\" Nullable=\"" + allowNull + "\"";
    } else if (columnType.startsWith("double")) {
      property += "Edm.Double\" Nullable=\"" + allowNull + "\"";
    } else if ((columnType.startsWith("bool")) || (columnType.startsWith("boolean"))) {
      property += "Edm.Boolean\" Nullable=\"" + allowNull + "\"";
    } else if (columnType.startsWith("decimal")) {
      property += "Edm.Decimal\" Nullable=\"" + allowNull + "\"";
    } else if (columnType.endsWith("binary")) {
      property += "Edm.Binary\" Nullable=\"" + allowNull + "\" MaxLength=\"" + typeLen + "\" ";

      if (this.odataVersion < 4.0) property += "FixedLength=\"false\" ";
    } else if (columnType.endsWith("guid")) {
      property += "Edm.Guid\" Nullable=\"" + allowNull + "\"";
    } else {
      property += "Edm.String\" Nullable=\"" + allowNull + "\" MaxLength=\"" + typeLen + "\" ";

      if (this.odataVersion < 4.0) property += "FixedLength=\"false\" ";
    }
    return property + "/>\r\n";
  }

  private void writeEntityType(ScriptExecutionContext ctx, Appender result,boolean singleton) throws DatabaseException
  {
    // The other odata: attribute vectors are read at the same index, so each must be at least as
    // long as this one.
    Vector<Object> columns = result.getAttributes("odata:cname", false);
    String tableName = result.getAttribute("odata:table");
    String property = "";
    String pks = "";
    String properties = "";
    String navigations = "";

    // With no column names nothing is written, not even the entity set entry.
    if(columns==null) return;

    Vector associations = null;

    // For example, a singleton "Settings" in container "AcmeDB" gives <Singleton Name="Settings"
    // Type="AcmeDB.Settings" />.
    entitySetsXml += memberIndent+"<"+(singleton?"Singleton":"EntitySet")+" Name=\"" + tableName + "\" "+(singleton?"Type":"EntityType")+"=\"" + this.containerName + "." + tableName + "\" />\r\n";

    for (int i = 0; i < columns.size(); i++) {
      String columnName = Utils.stripNamespace((String)columns.get(i));
      String isPK = (String)result.getAttributes("odata:iskey", false).elementAt(i);
      String nullable = (String)result.getAttributes("odata:isnullable", false).elementAt(i);
      String columnType = (String)result.getAttributes("odata:cdatatype", false).elementAt(i);
      String size = (String)result.getAttributes("odata:csize", false).elementAt(i);
      String relationships = (String)result.getAttributes("odata:relationships", false).elementAt(i);

      // Each key column adds a PropertyRef to the Key block.
      if(isPK.toLowerCase().equals("true")){
        pks += childIndent+"<PropertyRef Name=\"" + columnName + "\" />\r\n";
      }
      properties += buildPropertyXml(columnName, columnType, size, isPK, nullable);

      // A column's relationships text is parsed, and each relationship gives a navigation
      // property; below version 4 it also gives an association, with j as its number.
      if(!StringUtils2.isNullOrEmpty(relationships)){
        associations = RelationshipInfo.parseRelationships(relationships);
        if(associations!=null)
          for(int j=0;j<associations.size();j++){
            navigations += buildNavigationProperty((RelationshipInfo)associations.get(j),tableName,j);
            if(odataVersion < 4)
              associationsXml += buildAssociation((RelationshipInfo)associations.get(j),tableName, j);
          }
      }
    }

    // The order is the key block, then the properties, then the navigation properties.
    String def = schemaItemIndent+"<EntityType Name=\"" + tableName + "\">\r\n";
    def += memberIndent+"<Key>\r\n";
    def += pks;
    def += memberIndent+"</Key>\r\n";
    def += properties;
    def += navigations;
    def += schemaItemIndent+"</EntityType>\r\n";

    body.append(def);
    // Output is flushed after each entity type.
    flushOutput(ctx);
  }

  private String buildAssociation(RelationshipInfo arg, String tbl, int idx) {
    // For container "AcmeDB", table "Orders", relationship "Customer" and idx 0 the name is
    // AcmeDB_Orders_Customer_1. buildNavigationProperty uses the same formula, so its Relationship
    // refers to this association.
    String name = this.containerName + "_" + tbl + "_" + arg.name + "_" + (idx + 1);
    String srcCardinality = "0..1";
    String destCardinality = "*";
    // Multiplicity 0 swaps the ends: the target becomes "*" and this table "0..1".
    if ((arg != null) && (arg.multiplicity == 0)) {
      srcCardinality = "*";
      destCardinality = "0..1";
    }
    StringBuilder association = new StringBuilder();
    association.append("<Association Name=\"").append(name).append("\">");
    association.append("<End Type=\"").append(this.containerName + "." + arg.target).append("\" Role=\"").append(arg.target + "_" + tbl).append("\" Multiplicity=\"").append(srcCardinality).append("\" />");
    association.append("<End Type=\"").append(this.containerName + "." + tbl).append("\" Role=\"").append(tbl + "_" + arg.target).append("\" Multiplicity=\"").append(destCardinality).append("\" />");
    association.append("</Association>");

    // With target "Customers" this gives Orders_Customer_Customers_1.
    String setName = tbl + "_" + arg.name + "_" + arg.target + "_" + (idx + 1);
    StringBuilder relationship = new StringBuilder();
    relationship.append(memberIndent + "<AssociationSet Name=\"").append(setName).append("\" Association=\"").append(this.containerName + "." + name).append("\">\r\n");

    relationship.append(childIndent + "<End Role=\"").append(arg.target + "_" + tbl).append("\" EntitySet=\"").append(arg.target).append("\" />\r\n");
    relationship.append(childIndent + "<End Role=\"").append(tbl + "_" + arg.target).append("\" EntitySet=\"").append(tbl).append("\" />\r\n");
    relationship.append(memberIndent + "</AssociationSet>\r\n");
    // The set is collected for handleError; only the Association element is returned.
    associationSetsXml += relationship.toString();
    return association.toString();
  }

  private String buildNavigationProperty(RelationshipInfo arg, String tbl, int idx) {
    StringBuilder navigationProperty = new StringBuilder();
    navigationProperty.append("<NavigationProperty Name=\"").append(arg.name).append("\" ");
    // From version 4.0 the navigation property has a Type, and multiplicity 0 gives
    // Collection(AcmeDB.Customers).
    if (this.odataVersion >= 4.0) {
      String targetTbl = this.containerName + "." + arg.target;
      if (arg.multiplicity == 0)
        targetTbl = "Collection(" + targetTbl + ")";
      navigationProperty.append("Type=\"").append(targetTbl).append("\"/>");
    } else {
      // Below 4.0 the association name and roles match those from buildAssociation.
      String name = this.containerName + "_" + tbl + "_" + arg.name + "_" + (idx + 1);
      navigationProperty.append("Relationship=\"").append(this.containerName + "." + name).append("\" ");
      navigationProperty.append("ToRole=\"").append(arg.target + "_" + tbl).append("\" ");
      navigationProperty.append("FromRole=\"").append(tbl + "_" + arg.target).append("\"/>");
    }

    return navigationProperty.toString();
  }

  private void writeAction(ScriptExecutionContext ctx, Appender result) throws DatabaseException
  {
    Vector<Object> parameters = result.getAttributes("odata:pname", false);
    String actionName = result.getAttribute("odata:action");
    // With no parameter names nothing is written.
    if(parameters==null) return;
    Vector<String> outputs = new Vector<String>();
    StringBuilder inputs = new StringBuilder();

    for (int i = 0; i < parameters.size(); i++) {
      String name = (String)parameters.get(i);
      String required = (String)result.getAttributes("odata:prequired", false).elementAt(i);
      String direction = (String)result.getAttributes("odata:pmode", false).elementAt(i);
      // Parameters whose mode is neither input nor output are skipped.
      if (direction.equalsIgnoreCase("input"))
      {
        // Every parameter is typed Edm.String.
        inputs.append(childIndent + "<Parameter Name=\"" + name + "\" Type=\"Edm.String\" ");
        if (this.odataVersion < 4.0)
          inputs.append("Mode=\"In\" ");
        // A required parameter gets Nullable="false".
        if ((required != null) && (required.equalsIgnoreCase("true")))
          inputs.append("Nullable=\"false\" ");
        inputs.append("/>\r\n");
      }
      else if (direction.equalsIgnoreCase("output"))
      {
        outputs.add(name);
      }

    }

    // Output parameters become a complex type named after the action, for example "Refresh" gives
    // "RefreshOutput", appended to body at once.
    if (outputs.size() > 0)
    {
      StringBuilder outputComplexType = new StringBuilder(memberIndent + "<ComplexType Name=\"" + actionName + "Output\">\r\n");
      for (int i = 0; i < outputs.size(); i++) {
        outputComplexType.append(childIndent + "<Property Name=\"" + outputs.get(i) + "\" Type=\"Edm.String\"/>\r\n");
      }
      outputComplexType.append(memberIndent + "</ComplexType>\r\n");
      body.append(outputComplexType.toString());
    }

    // Below 4.0 the import carries the parameters and the return type itself. From 4.0 the import
    // points to an Action element written into body.
    if (this.odataVersion < 4.0)
    {
      entitySetsXml += memberIndent + "<" + this.actionImportName() + " Name=\"" + actionName + "\" ";
      if (outputs.size() > 0)
        entitySetsXml += "ReturnType=\"Collection(" + this.containerName + "." + actionName + "Output)\"";
      entitySetsXml += ">\r\n";
      entitySetsXml += childIndent + inputs.toString();
      entitySetsXml += memberIndent + "</" + this.actionImportName() + ">\r\n";
    } else {
      entitySetsXml += memberIndent + "<" + this.actionImportName() + " Name=\"" + actionName + "\" Action=\"" + this.containerName + "." + actionName + "\" />\r\n";

      StringBuilder action = new StringBuilder();
      action.append(memberIndent + "<Action Name=\"" + actionName + "\" IsBound=\"false\">\r\n");
      action.append(inputs.toString());
      if (outputs.size() > 0)
        action.append(childIndent + "<ReturnType Type=\"Collection(" + this.containerName + "." + actionName + "Output)\" />\r\n");

      action.append(memberIndent + "</Action>\r\n");
      body.append(action.toString());
    }
  }
}
