/*
 * Value cast that returns its input unchanged and ignores the transfer settings.
 */
package WelveVex;

 class IdentityTransformer implements ValueCast
{
	@Override
	public Object convert(Object value, TableTransferSettings properties)
		throws Exception
	{
		return value;
	}
}
