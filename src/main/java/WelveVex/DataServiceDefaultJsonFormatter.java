package WelveVex;

/**
 * Writes the service document in JSON: for OData 4.0 and later an object whose "value" array
 * lists each entity set and singleton with its name, kind and url, for earlier versions the
 * {"d":{"EntitySets":[...]}} form with the entity set names.
 */
public class DataServiceDefaultJsonFormatter extends ServiceDocumentWriter
{
    private boolean firstLink = true;

    @Override
    protected void writeServiceHeader(String title) {
        this.firstLink = true;
        if (this.odataVersion >= 4.0) {
            this.body.append("{\"@odata.context\":\"");
            this.body.append(JsonEncoder.escapeString(this.baseUrl + "$metadata", false, false));
            this.body.append("\",\"value\":[");
        } else {
            this.body.append("{\"d\":{\"EntitySets\":[");
        }
    }

    /**
     * The element name tells the kind: "collection" for an entity set, anything else for a
     * singleton.
     */
    @Override
    protected void writeLink(String elementName, String name) {
        if (!this.firstLink) {
            this.body.append(',');
        }
        this.firstLink = false;
        String escaped = JsonEncoder.escapeString(name, false, false);
        if (this.odataVersion >= 4.0) {
            String kind = "collection".equals(elementName) ? "EntitySet" : "Singleton";
            this.body.append("{\"name\":\"").append(escaped).append("\",\"kind\":\"").append(kind);
            this.body.append("\",\"url\":\"").append(escaped).append("\"}");
        } else {
            this.body.append('"').append(escaped).append('"');
        }
    }

    @Override
    protected void writeServiceFooter() {
        this.body.append(this.odataVersion >= 4.0 ? "]}" : "]}}");
    }

    @Override
    protected String contentType(ScriptExecutionContext context) throws DatabaseException {
        return "application/json;charset=utf-8";
    }
}
