/*
 * Lists the registered operations as rows of a record store. describe returns the XML that
 * declares the inputs and output columns. accept reads the mask and connector filters from the
 * store and loads the plugin registry. For each distinct operation class that passes both filters,
 * it calls describeOperation, which creates the operation, parses the operation's own describe
 * text and writes the name, key, description and connector columns, plus the info or the source
 * when they are asked for.
 */
package WelveVex;

import java.util.Hashtable;

public class ListOperations 
       implements Visitable2
{
  @Override
  public String describe()
  {
    return 
        "<rsb:info desc='Lists the operations available to the engine or in the specified assembly.'" +
        " treatas='list'>" +
          "<ns prefix='rsb' name='http://ns.example/ns?Ops/v2/'/>" +
          "<input name=mask desc='To select the operations listed based on name.' default='*' />" +
          "<input name=connector desc='To select the operations listed based on connector.' default='*' />" +
          "<input name=assembly desc='The name of the assembly to probe for operations.'/>" +
          "<input name=connector_info desc='The complete info of a connector.' style='multi-line'/>" +
          "<input name=listinfo desc='To optionally list the entire info of the operation.' default='false' value='false, true'/>" +        
          "<output name=rsb:name desc='The name of the operation.'/>" +
          "<output name=rsb:description desc='Brief description of what the operation does.'/>" + 
          "<output name=rsb:shortName desc='The alias of the operation.'/>" + 
          "<output name=rsb:connector desc='The name of the connector.'/>" + 
          "<output name=rsb:library desc='The library that contains this operation.'/>" + 
          "<output name=rsb:info desc='Info of the operation.'/>" +          
        "</rsb:info>";
   }
  
  @Override
  public void accept(RecordStore oprContext)
        throws DatabaseException
  {
    ProcedureInvoker operation = (ProcedureInvoker)oprContext;
    ScriptExecutionContext connection = operation.getConnection();

    String filter = oprContext.readString("mask");
    String connectorName  = oprContext.readString("connector");
    oprContext.readString("assembly");
    oprContext.readString("connector_info");
    boolean extended = oprContext.readString("listsource") != null; // 'listsource' present: also list the source
    boolean showMetadata = ValueParser.parseBoolean(oprContext.readString("listinfo"));
    // Holds each class name already handled, so duplicate registry entries give a single row.
    Hashtable ht = new  Hashtable();

    PluginRegistry connection2 = new PluginRegistry();
    
    connection2.loadPlugins(connection, true);
    ObjectKind[] operations = connection2.getOperations();
    
    
    for(int i = 0; i < operations.length; i++)
    {
    String shortName1=operations[i].getShortName();
      String description = "";
      String key = operations[i].getClassName();
      // The name is recorded before the filter test, so a later entry with the same class name is
      // skipped even when its key or short name would match.
      if(ht.containsKey(key))
      {
        continue;
      }
      
      ht.put(key, description);
      // The mask matches the class name or key as a case-insensitive glob. The connector matches
      // the short name as a glob, or, ignoring case, equals the fixed dotted prefix plus the
      // connector name, with or without an "ops" suffix.
      if ((StringUtil.matchesGlobIgnoreCase(operations[i].getClassName(), filter) ||
            StringUtil.matchesGlobIgnoreCase(operations[i].getKey(), filter)) &&
          (StringUtil.matchesGlobIgnoreCase(shortName1, connectorName) ||
              shortName1.toLowerCase().equals("rssbus." + connectorName.toLowerCase()) ||
              shortName1.toLowerCase().equals("rssbus." + connectorName.toLowerCase() + "ops")))
      {
        describeOperation(oprContext, operations[i], extended, showMetadata);
      }
    }
  }
  
  
  
  /**
   * Writes one row describing the given operation.
   * 
   * @param oprContext The record store to write the row to.
   * @param operation The operation to describe.
   * @param extended Whether to also write the operation's source.
   * @param showinfo Whether to also write the operation's complete info.
   * @throws DatabaseException if the operation cannot be instantiated
   */
  private void describeOperation(RecordStore oprContext, ObjectKind operation, boolean extended, boolean showinfo) 
        throws DatabaseException 
  {
    oprContext.removeKey("rsb");
    Visitable2 opr = null;
    try 
    {
      // Any failure to load or create the class is reported as cannot_instantiate, and the
      // original exception is not attached.
      opr = (Visitable2)ExtensionLoader.instantiate(Class.forName(operation.getClassName()));
    } 
    catch (Exception e) 
    {
      throw new DatabaseException("cannot_instantiate", "Unable to instantiate " +operation.getClassName());
    }
    
    OperationInfo metadata = new OperationInfo(null, operation.getClassName()); 
    
    // The description, info and source written below all come from the operation's own describe
    // text, parsed here.
    metadata.loadFromPath(opr.describe());
    
    oprContext.writeString("rsb:name", operation.getClassName());
    oprContext.writeString("rsb:shortname", operation.getKey());
    oprContext.writeString("rsb:description", metadata.getDescription());
    // The connector and library columns both carry the short name.
    oprContext.writeString("rsb:connector", operation.getShortName());
    oprContext.writeString("rsb:library", operation.getShortName());
    
    if(showinfo)
      oprContext.writeString("rsb:info", metadata.toInfoXml());
    
    if(extended)
      oprContext.writeString("rsb:source", metadata.getSources());
      
    // Besides the row columns, each described operation also puts its key and description into the
    // store under an "Operation: " name.
    oprContext.putString("Operation: " + operation.getKey(), metadata.getDescription());
  }
  
}
