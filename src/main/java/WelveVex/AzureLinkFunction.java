package WelveVex;

public class AzureLinkFunction extends AttributeFormatter implements ConfigResolver {

	@Override
	public String getDocumentation() {
		return "<rsb:info title='[ rss:attr | azurelink(sharedkey, account, container, blob [, contenttype]) ]' desc='Retrieves the link required for Azure.'><ns prefix=Miscellaneous    name=http://www.vendor.example/formatters/misc /><input name=sharedkey   desc='The shared key used to access Azure.' required=true /><input name=account     desc='The account used to access Azure.' required=true /><input name=container   desc='The name of the container.' required=true /><input name=blob        desc='The name of the blob.' required=true /><input name=contenttype desc='The optional content type of the file.' /><output desc='The link required for Azure.'/></rsb:info>";
	}

	@Override
	public String format(String fieldName, String[] params) throws DatabaseException {		
		// Parameters are positional: shared key, account, container, blob, then an optional
		// content type; fewer than four fails before any link is built.
		if (params.length < 4) throw new DatabaseException("missingparameters", "You must provide at least a shared key, account, container, and blob name in order to retrieve a link.");
		
		String link = "mscs://" + params[1] + ".blob.core.windows.net/" + params[2] + "/" + params[3] + "?SharedKey=" + StringUtils2.urlEncode(params[0]);
		if (params.length > 4) link += "&contentType=" + StringUtils2.urlEncode(params[4]);
		
		return link;
	}	
}
