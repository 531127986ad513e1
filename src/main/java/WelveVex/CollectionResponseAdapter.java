package WelveVex;

public class CollectionResponseAdapter extends ODataFeedWriter
{
  @Override
  public void handleWarning(ScriptExecutionContext context)
    throws DatabaseException
  {
    super.handleWarning(context);
    formatAsEntry = false;
    // Result is named like Collection(container.titleOutput), e.g. Collection(Db.OrdersOutput).
    feedTitle = ("Collection(" + containerName + "." + title + "Output)");
    if (currentResource != null)
    {
      // Columns are rebuilt from the resource outputs, keyed by lower-cased name, so names
      // differing only in case overwrite each other.
      columns.clear();
      for (int i = 0; i < currentResource.outputs.size(); i++)
      {
        AttributeInfo ai = (AttributeInfo)currentResource.outputs.get(i);

        String name = ai.name;
        String label = ai.alias;
        // An empty label falls back to the property name.
        if (StringUtils2.isEmpty(label)) {
          label = ai.name;
        }
        String type = ai.dataType;
        columns.put(name.toLowerCase(), new ODataFeedWriter2.Column(label, type));
      }
    }
  }
  
  @Override
  public void handleError(ScriptExecutionContext context)
    throws DatabaseException
  {
    // Normal error handling runs unless nothing was written and the resource has no outputs and
    // no entries.
    if ((headerWritten) || (currentResource == null) || ((currentResource.outputs != null) && (currentResource.outputs.size() != 0)) || (entryCount > 0))
    {
      super.handleError(context);
    } else {
      // an empty result answers with "no content"
      Metadata resMeta = context.getItemOrNull("_response");
      if (resMeta != null) {
        resMeta.setValue("statuscode", "204");
      }
    }
  }
  
  @Override
  protected void setResponseStatus(ScriptExecutionContext context, boolean addedCaption)
    throws DatabaseException
  {
    Metadata resMeta = context.getItemOrNull("_response");
    if (resMeta != null) {
      // A caption added means status 400; otherwise 200. Without a _response item nothing is set.
      if (addedCaption) {
        resMeta.setValue("statuscode", "400");
      } else {
        resMeta.setValue("statuscode", "200");
      }
    }
  }
}
