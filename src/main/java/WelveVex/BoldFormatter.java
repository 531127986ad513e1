/*
 * Wraps an attribute value in HTML bold tags. describe() returns the formatter's markup
 * description, and its title is built from StringUtil2.getDisplayName(this).
 */
package WelveVex;

public class BoldFormatter extends FunctionBase3 implements Function2
{

	public BoldFormatter()
	{
	}

  @Override
  public String describe()
  {
  	StringBuilder funcDesc;
  	funcDesc = new StringBuilder();
    funcDesc.append("<rsb:info title='[rss:attr | ").append(StringUtil2.getDisplayName(this)).append("()]'");
    funcDesc.append(" desc='Renders the text represented by the attribute value in bold typeface.'>");
    funcDesc.append("<ns prefix=HTML             name=http://www.vendor.example/formatters/html />");
    funcDesc.append("<output desc='The text rendered in bold typeface.' />");
    funcDesc.append("</rsb:info>");

    return funcDesc.toString();
  }
	
	@Override
	public String formatSingle(String value, String[] args) throws DatabaseException
	{
		// The args array is ignored, and only value is wrapped.
		return "<b>" + value + "</b>";
	}
}
