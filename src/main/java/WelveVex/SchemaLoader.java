/*
 * Turns a JSON schema definition into a transaction tree. Loops are built for nodes that have
 * children, and segments of columns are built for leaf nodes. load reads the definition through
 * the cache or directly, names the root, and then addTables walks each top-level parameter through
 * the recursive addNode. Each leaf is matched to the result set with its name, which supplies its
 * columns, value and default attributes. segmentMap is shared across every load on the instance,
 * so segment names are made unique over all of them.
 */
package WelveVex;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

class SchemaLoader extends ResultBase
{
  /**
   * Holds the segment names already handed out. It is passed to uniqueName for every leaf and is
   * never cleared, so it grows across calls on the same loader.
   */
  private Hashtable segmentMap = new Hashtable();
  
  public EdiTransactionDef load(String name, InputStream stream, String mapFile) throws SqlException {
    // Only schemas read from a named file are cached; a stream is always read.
    JsonSchemaDefinition procedure = (JsonSchemaCache.enabled && stream == null) ? JsonSchemaCache.get(name) : null;
    // Reached when caching is off, when reading from a stream, or on a cache miss. The freshly
    // read definition is then cached only in the named-file case.
    if (procedure == null) {
      procedure = JsonSchemaReader.read(name, stream, mapFile);
      if (JsonSchemaCache.enabled && stream == null) {
        JsonSchemaCache.put(name, procedure);
      }
    }
    
    EdiTransactionDef schemaEntry = new EdiTransactionDef();
    
    schemaEntry.setSpecName("JSON");
    schemaEntry.setDocType(procedure.getName());
    schemaEntry.setVersion(procedure.getType());
    // The root name combines spec, version and doc type. For example, a definition named "Orders"
    // with type "v2" gives "JSON_v2_Orders".
    schemaEntry.setName(schemaEntry.getSpecName() + "_" + schemaEntry.getVersion() + "_" + schemaEntry.getDocType());
    
    addTables(schemaEntry, procedure);
    return schemaEntry;
  }
  
  private void addTables(EdiLoopItem parent, JsonSchemaDefinition procedure)
  {
    for (int i = 0; i < procedure.getParameterCount(); i++) {
      SchemaNode node = procedure.getParameter(i);
      // A null parameter aborts the whole load with code 1044. Nodes already added to the root
      // stay attached, but the root is never returned.
      if (node == null) {
        throw new SqlException(1044, "Cannot find schema.");
      }
      addNode(parent, procedure, node);
    }
  }
  
  // Nodes with children become loops; leaf nodes become segments built from the matching result set.
  private void addNode(EdiLoopItem parent, JsonSchemaDefinition procedure, SchemaNode node) {
    if (node.hasChildren()) {
      EdiLoopItem loopNode = null;
      // Nillable parent nodes become LoopSegment, the rest EdiLoopDef; both are filled the
      // same way below.
      if (node.isNillable()) {
        loopNode = new LoopSegment();
      }
      else {
        loopNode = new EdiLoopDef();
      }
      parent.addChild(loopNode);
      
      String nodeName = node.getName();
      if (!StringUtil3.isEmpty(nodeName)) {
        loopNode.setName(nodeName);
      }
      
      // Occurrence limits are copied before the children are added. The children recurse with this
      // loop as their parent, so nesting depth follows the schema.
      loopNode.setMaxOccurs(node.getMaxOccurs());
      loopNode.setMinOccurs(node.getMinOccurs());
      Vector children = node.getChildren();
      for (int i = 0; i < children.size(); i++) {
        addNode(loopNode, procedure, (SchemaNode)children.get(i));
      }
    }
    else {
      SequenceSegment segment = new SequenceSegment();
      parent.addChild(segment);
      segment.setTag(node.getName());
      segment.setMinOccurs(node.getMinOccurs());
      segment.setMaxOccurs(node.getMaxOccurs());
      // The tag keeps the raw node name, while the segment name goes through uniqueName with the
      // shared map. Two leaves with the same node name can therefore share a tag but not a name.
      segment.setName(StringUtil3.uniqueName(segmentMap, node.getName(), false));
      // Leaves are matched to result sets by node name. A leaf without one throws, and the segment
      // already attached to the parent stays there.
      ResultSetInfo resultSet = procedure.findByName(node.getName());
      if (resultSet == null) {
        throw StringUtil3.genericError("Could not find segment " + node.getName());
      }
      addColumns(segment, resultSet);
      
      ((EdiLoopItem) segment).setValue(resultSet.getAlias());
      // Attributes declared on the node win. Only when the node has none does the segment fall
      // back to the result set's entries.
      if (node.attributeCount() > 0) {
        segment.setAttributes(node.getAttributes());
      }
      else {
        segment.setAttributes(resultSet.getEntries());
      }
    }
  }
  
  private void addColumns(SequenceSegment segment, ResultSetInfo resultSet)
  {
    ColumnDescriptor column = null;
    for (int i = 0; i < resultSet.getColumnCount(); i++) {
      SchemaColumn schemaColumn = resultSet.getColumn(i);
      
      // Each column is added getRepeatCount times, and each copy is built afresh. A repeat count
      // of 3 adds three separate column objects, and a count of 0 adds none.
      for (int j = 0; j < schemaColumn.getRepeatCount(); j++) {
        if (schemaColumn.isComplex()) {
          column = buildColumnGroup(schemaColumn);
        }
        else {
          column = buildColumn(schemaColumn);
        }
        segment.addChildNode(column);
      }
    }
  }
  
  private ElementGroup buildColumnGroup(SchemaColumn schemaColumn) {
    ElementGroup group = new ElementGroup();
    
    // Mirrors addColumns one level down. Complex children recurse, so nested groups of any depth
    // become nested ElementGroups.
    for (int i = 0; i < schemaColumn.getChildCount(); i++) {
      SchemaColumn child = schemaColumn.getChild(i);
      for (int j = 0; j < child.getRepeatCount(); j++) {
        if (child.isComplex()) {
          group.addChild(buildColumnGroup(child));
        }
        else {
          group.addChild(buildColumn(child));
        }
      }
    }
    group.setName(schemaColumn.getName());
    group.setAlias(schemaColumn.getAlias());
    group.setComment(schemaColumn.getComment());
    // Order encodes optionality as 1 for optional and 0 for required.
    group.setOrder(toInt(schemaColumn.isOptional()));
    group.setLevel(schemaColumn.getLevel());
    group.setListeners(schemaColumn.getListeners());
    
    return group;
  }
  
  private SchemaSimpleType buildColumn(SchemaColumn schemaColumn) {
    SchemaSimpleType column = new SchemaSimpleType();
    column.setName(schemaColumn.getName());
    column.setAlias(schemaColumn.getAlias());
    column.setComment(schemaColumn.getComment());
    column.addEnumValue(schemaColumn.getDefaultValue());
    column.setMaxLength(schemaColumn.getMaxLength());
    column.setTypeCode(StringUtil3.typeCode(schemaColumn.getType()));
    column.setOrder(toInt(schemaColumn.isOptional()));
    column.setLevel(schemaColumn.getLevel());
    
    // Only the first length option is read. Its max replaces the max length set just above, and
    // any further options are ignored.
    if (schemaColumn.getOptionCount() > 0) {
      SchemaColumn.LengthOption option = schemaColumn.getOption(0);
      column.setMinLength(option.getMin());
      column.setMaxLength(option.getMax());
    }
    
    return  column;
  }
  
  private int toInt(boolean optional) {
    if (optional) {
      return 1;
    }
    return 0;
  }
}
