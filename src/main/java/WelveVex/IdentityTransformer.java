package WelveVex;

 /**
  * Cast that returns the value unchanged and ignores the settings.
  */
 class IdentityTransformer implements ValueCast
{
	@Override
	public Object convert(Object value, ColumnMetadata2 properties)
		throws Exception
	{
		return value;
	}
}
