/*
 * Provides SYSDATETIME() by inheriting current-timestamp evaluation from CurrentTimestampFunction2
 * and supplying only the descriptive markup that getDescription returns.
 */
package WelveVex;

public class SysDateFunction extends CurrentTimestampFunction2 implements Function2
{
	@Override
	public String getDescription()
	{
		return "<rsb:info title='SYSDATETIME()' desc='Returns the current time stamp as a datetime value of the database system." +
		" It is equal to GETDATE and CURRENT_TIMESTAMP.'>" +
		"<ns prefix=SqlDate         name=http://www.vendor.example/formatters/string />" +
		"<output desc='Returns the current time stamp of the database system.' xs:type='datetime'/>" +
		"</rsb:info>";
	}
}
