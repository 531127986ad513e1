/*
 * Supplies the descriptive markup for the GETDATE() SQL function; any other behavior comes from
 * CurrentTimestampFunction2.
 */
package WelveVex;

public class GetDateFunction extends CurrentTimestampFunction2 implements ConfigResolver {

	@Override
	public String getDescription() {
		// The markup is one rsb:info element whose output child declares the result type as
		// xs:type datetime.
		return "<rsb:info title='GETDATE()' desc='Returns the current time stamp of the database system as a datetime value. This value is equal to CURRENT_TIMESTAMP and SYSDATETIME.'>" +
				"<ns prefix=SqlDate         name=http://www.rssbus.com/formatters/string />" +
			"<output desc='Returns current time stamp of the database system.' xs:type='datetime'/></rsb:info>";
	}

}
