/*
 * Resolves lookup keys against a connection's properties, computing a few underscore keys from the
 * connection instead. findEntries wraps any value it finds in a one-element Vector, or returns
 * null. findValue writes a default back for underscore keys, and listNames reports the property
 * names plus "connectionobject".
 */
package WelveVex;

import java.io.File;
import java.util.List;
import java.util.Vector;

/**
 * An appropriately-mapped resolver for a connection-level properties 
 *     
 */
public class ConnectionMetaProvider implements ResourceLookup {
    CDataConnection connection;
    
    public ConnectionMetaProvider(CDataConnection c){
        connection = c;
    }

    public Vector findEntries(String key) {
        String value=null;
        if (key.equals("_hashcode"))
            value = connection.getHashCodeValue();
        else if (key.equalsIgnoreCase("connectionobject"))
            value = connection.getConnectionObjectId();
        else if (key.equals("_defaultlocation")) {
        	value = connection.getProperty("Location");
        	if(value != null && value.length() > 0) {
        		if (value.startsWith("file://")) {
                	value = StringUtil2.fileUrlToPath(value);
                }
        	}
        	else {
        		try
        		{
        			value = new File(connection.getLocation()).getParent();
        		}
        		catch (Exception e) {
        			// ignore
        		}
        	}

    	} else {
            String property = key;
            value = connection.getProperty(property);
        }
        if (null==value) return null;
        Vector v = new Vector();
        v.add(value);
        return v;
    }

    public String findValue(String key, String defval) {
        // Only underscore keys other than _hashcode are written; the default is stored on the
        // connection and returned unchanged.
        if ((!key.startsWith("_")) || key.equals("_hashcode"))
            return null;
        
        String property = key;
        connection.setPropertyValue(property, (Object) defval);			

        return defval;
    }

    public String[] listNames() {
        List l = connection.getPropertyNames();
        l.add("connectionobject");
        return (String[])l.toArray(new String[l.size()]);
    }

    public String getKind() {
        return "_connection";
    }
    

}
