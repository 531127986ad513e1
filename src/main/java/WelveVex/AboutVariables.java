/*
 * Serves a fixed set of environment values as a read-only dynamic item named "_about". getProperty
 * matches a name without regard to case and reads it from SystemInfo, the connection's config or
 * CloudMetadata. Most null values become empty strings. derive returns a fresh instance that
 * shares the connection and carries the requested pattern.
 */
package WelveVex;

import java.util.Vector;

class AboutVariables extends DynamicTempItem {

    public static final String aboutPrefix = "_about";
    private ScriptRunContext connection;
    public String pattern;
    /**
     * Names offered by getNames, in insertion order; each has a matching branch in getProperty.
     */
    Vector names;

    public AboutVariables(ScriptRunContext connection1) {
        pattern = "*";
        itemName = "_about";
        connection = connection1;
        names = new Vector();
        names.add("nodeid");
        names.add("ec2nodeid");
        names.add("ec2instanceid");
        names.add("sno");
        names.add("approot");
        names.add("appbin");
        names.add("env");
    }

    @Override
    public Metadata derive(String s, boolean flag) {
        AboutVariables variables = new AboutVariables(connection);
        variables.pattern = s;
        return variables;
    }

    @Override
    public String getProperty(String s, boolean flag) {
        if (s.equalsIgnoreCase("nodeid")) {
            return SystemInfo.getNodeId() == null ? "" : SystemInfo.getNodeId();
        }
        if (s.equalsIgnoreCase("sno")) {
            return connection.config.sno == null ? "" : connection.config.sno;
        }
        if (s.equalsIgnoreCase("approot")) {
            return connection.config.appRoot == null ? "" : connection.config.appRoot;
        }
        if (s.equalsIgnoreCase("appbin")) {
            return connection.config.appBin == null ? "" : connection.config.appBin;
        }
        if (s.equalsIgnoreCase("env")) {
            return "jdbc" == null ? "" : "jdbc";
        }
        if (s.equalsIgnoreCase("ec2nodeid")) {
            String s1 = CloudMetadata.getEc2InstanceId();
            // A null or empty instance id yields "" instead of being passed to nodeIdFrom.
            return StringUtils2.isNullOrEmpty(s1) ? "" : SystemInfo.nodeIdFrom(s1);
        }
        if (s.equalsIgnoreCase("ec2instanceid")) {
            // Returned as fetched, without the empty-string default the other names get.
            return CloudMetadata.getEc2InstanceId();
        } else {
            // Any name outside the list yields null rather than "".
            return null;
        }
    }

    @Override
    public void setAttribute(String s, String s1) {
    }

    @Override
    public Vector getNames(String s, boolean flag) {
        // The same names vector comes back for every pattern, so callers share this instance's
        // list.
        if (s == null) {
            s = "*";
        }
        return names;
    }
}
