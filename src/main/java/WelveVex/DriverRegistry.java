/*
 * Maps a public driver name to a property cursor in two steps. lookupDriver finds the name's
 * position in publicNames and takes the internal ID at that same position in internalNames.
 * newConnector then turns that ID into a new provider, which the cursor wraps. Both arrays must
 * keep the same length and order, since position is the only link between them.
 */
package WelveVex;

/** Provides access to the available driver names/ids and lookups connection property providers
 * through the driver ID. */
public class DriverRegistry 
{
	/** Lists the public driver names accepted by lookupDriver.*/
	public static final String[] publicNames =
	{ 
		"jdbc", 
		"cloudhub", 
		"apiserver", 
		"enterprisehub", 
		"sync", 
		"arcesb", 
		"tableau", 
		"odbc",
		"informatica",
		"alation",
		"asteria",
		"py",
        "php",
        "go"
	};
	
	/** Internal IDs, matching publicNames by position.*/
	private static final String[] internalNames = 
	{ 
		"jdbc", 
		"datahubh", 
		"odatah", 
		"enthubh", 
		"synch", 
		"connector", 
		"tableau",
        "odbc",
        "informatica",
        "alation",
        "asteria",
        "py",
        "php",
		"go"
	};

	/** Returns a property cursor that will produce property descriptions
	 * for the specified driver or datasource name.*/
	public static PropertyCursor lookupDriver(String driverName) 
	{
		int index = -1;
		// The scan ignores case and stops at the first match. A null driverName matches nothing,
		// because equalsIgnoreCase returns false for null, so the method returns null.
		for (int n=0; n<publicNames.length; n++) 
		{
			if (publicNames[n].equalsIgnoreCase(driverName)) 
			{
				index = n;
				break;
			}			
		}

		if (index == -1) return null;

		// For example, "CloudHub" matches position 1, which gives the ID "datahubh" and so a new
		// MySqlPropertyDefinitions.
		final ConnectionPropertyProvider connector = newConnector(internalNames[index]);
		if (connector == null) return null;
		return new PropertyCursor(connector);
	}
	
	private static ConnectionPropertyProvider newConnector(String driverId) 
	{
		// Each call builds a fresh provider. The IDs "py" and "php" both yield
		// MysqlConnectionProperties3, and any ID not listed falls through to null.
		if ("jdbc".equalsIgnoreCase(driverId)) return new MySqlConnectionProperties6();
		if ("datahubh".equalsIgnoreCase(driverId)) return new MySqlPropertyDefinitions();
		if ("odatah".equalsIgnoreCase(driverId)) return new MySqlConnectionProperties();
		if ("enthubh".equalsIgnoreCase(driverId)) return new MySqlConnectionProperties7();
		if ("synch".equalsIgnoreCase(driverId)) return new ConnectionProperties6();
		if ("connector".equalsIgnoreCase(driverId)) return new MysqlConnectionProperties();
		if ("tableau".equalsIgnoreCase(driverId)) return new MysqlConnectionProperties4();
		if ("odbc".equalsIgnoreCase(driverId)) return new MySqlConnectionProperties2();
		if ("informatica".equalsIgnoreCase(driverId)) return new MysqlConnectionProperties2();
        if ("alation".equalsIgnoreCase(driverId)) return new ConnectionPropertyTable();
		if ("asteria".equalsIgnoreCase(driverId)) return new MySqlPropertyCatalog();
		if ("py".equalsIgnoreCase(driverId)) return new MysqlConnectionProperties3();
		if ("php".equalsIgnoreCase(driverId)) return new MysqlConnectionProperties3();
		if ("go".equalsIgnoreCase(driverId)) return new MySqlConnectionProperties5();
		
		return null;
	}
}
