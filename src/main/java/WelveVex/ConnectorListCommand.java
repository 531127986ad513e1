/*
 * Lists plugin connectors and writes the manifest details of each matching library into the record
 * context as output fields. accept reads the connector, operation and assembly inputs from the
 * context. It then takes the connectors from a plugin registry, or a single library resolved from
 * the named assembly, and passes each candidate to emitConnectorInfo. That method applies the
 * connector filter and copies the jar's manifest attributes. describe returns the markup that
 * declares these inputs and outputs.
 */
package WelveVex;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

public class ConnectorListCommand implements Visitable2 {
    /**
     * Glob patterns matched case-insensitively, where "*" means no filter; both are overwritten
     * from the context at the start of each accept.
     */
    private String operationFilter = "*";
    private String connectorFilter = "*";

    @Override
    public String describe() {
        // Markup declaring the inputs connector, operation, assembly and listinfo and the output
        // fields written for each module.
        return "<rsb:info desc='Lists all available modules or reads modules information from a specified assembly.' treatas='list'><ns prefix='rsb' name='http://www.vendor.example/ns?RsbOps/v2/'/><input name=connector desc='To select the connector to be listed based on name.' default='*'/><input name=operation desc='To select the modules based on an operation name.' default='*'/><input name=assembly desc='The assembly to read the module information from.'/><input name=listinfo desc='To optionally list the info of the connector.' def='false' values='false, true'/><output name=connector desc='The name of the module.'/><output name=library desc='The name of the library that contains the module.'/><output name=description desc='The description of the module.'/><output name=title desc='The title of the module.'/><output name=company desc='The company that authored the module.'/><output name=product desc='The name of the product.'/><output name=copyright desc='The copyright of the module.'/><output name=version desc='The version of the module.'/><output name=info desc='The info of the connector.'/><output name=date desc='The creation date of the module.'/><output name=keywords desc='Keywords that describe the utility of the connector.'/></rsb:info>";
    }

    @Override
    public void accept(RecordStore context) throws DatabaseException {
        this.connectorFilter = context.readString("connector");
        this.operationFilter = context.readString("operation");
        String assembly = context.readString("assembly");
        ValueParser.parseBoolean(context.readString("listinfo"));
        // The cast requires the context to be a ProcedureInvoker; any other RecordStore fails here
        // with a ClassCastException.
        ScriptExecutionContext connection = ((ProcedureInvoker)context).getConnection();

        try {
            // With no assembly, connectors come from the registry; otherwise the assembly's
            // library is reported under the name "external", which must still pass the connector
            // filter.
            if (assembly == null) {
                PluginRegistry registry = new PluginRegistry();
                registry.loadPlugins(connection, true);
                ObjectKind[] operations;
                int i;
                ObjectKind operation;
                // The operation path is taken only when an operation filter is set and the
                // connector filter is "*"; for example, connector "abc" with operation "Send*"
                // still lists all connectors, sorted by name.
                if (this.operationFilter.equals("*") || !this.connectorFilter.equals("*")) {
                    NamedFile[] connectors = registry.getConnectors();
                    Arrays.sort(connectors, new ConnectorListCommand.ModuleNameComparator());

                    for(i = 0; i < connectors.length; ++i) {
                        this.emitConnectorInfo(context, connectors[i].getName(), new File(connectors[i].getAbsolutePath()));
                    }
                } else {
                    operations = registry.getOperations();

                    for(i = 0; i < operations.length; ++i) {
                        operation = operations[i];
                        // An operation matches on its key, its class name, or its class name
                        // against the filter prefixed with "rssbus."; the first match with a
                        // registered connector is emitted and the loop stops, so this path lists
                        // at most one connector.
                        if (StringUtil.matchesGlobIgnoreCase(operation.getKey(), this.operationFilter) || StringUtil.matchesGlobIgnoreCase(operation.getClassName(), this.operationFilter) || StringUtil.matchesGlobIgnoreCase(operation.getClassName(), "rssbus." + this.operationFilter)) {
                            NamedFile connector = registry.getConnector(operation.getShortName());
                            if (connector != null) {
                                this.emitConnectorInfo(context, connector.getName(), new File(connector.getAbsolutePath()));
                                break;
                            }
                        }
                    }
                }
            } else {
                String libPath = PluginRegistry.getLibPath(connection, assembly);
                this.emitConnectorInfo(context, "external", new File(libPath));
            }

        } catch (IOException e) {
            // Registry and jar read failures are reported as a DatabaseException under the code
            // "rsbListConnectors".
            throw new DatabaseException("rsbListConnectors", "The operation could not be completed: " + e.getMessage());
        }
    }

    private void emitConnectorInfo(RecordStore context, String connectorName, File file) throws IOException, DatabaseException {
        // A name passes when it globs the filter, or equals "rssbus." plus the filter, with or
        // without an "ops" suffix, ignoring case; for example, filter "xml" accepts
        // "rssbus.XmlOps".
        if (StringUtil.matchesGlobIgnoreCase(connectorName, this.connectorFilter) || connectorName.toLowerCase().equals("rssbus." + this.connectorFilter.toLowerCase()) || connectorName.toLowerCase().equals("rssbus." + this.connectorFilter.toLowerCase() + "ops")) {
            // A connector named "anonymous" is never listed, even when it matches.
            if (connectorName.equals("anonymous")) {
                return;
            }

            // try-with-resources closes the jar once its manifest has been read.
            try (JarFile jarFile = new JarFile(file.getAbsolutePath())) {
            Manifest manifest = jarFile.getManifest();
            Attributes attributes = manifest.getMainAttributes();
            context.removeKey("rsb");
            context.writeString("library", file.getName());
            context.writeString("connector", connectorName);
            context.writeString("Company", attributes.getValue("Company"));
            context.writeString("Configuration", attributes.getValue("Configuration"));
            context.writeString("Copyright", attributes.getValue("Copyright"));
            context.writeString("Description", attributes.getValue("Description"));
            context.writeString("Product", attributes.getValue("Product"));
            // Title and Version come from the Specification-Title and Implementation-Version
            // attributes; the other fields use attributes of the same name, and only keywords fall
            // back to an empty string when missing.
            context.writeString("Title", attributes.getValue("Specification-Title"));
            context.writeString("Version", attributes.getValue("Implementation-Version"));
            String keywords = attributes.getValue("Keywords");
            if (keywords == null) {
                keywords = "";
            }

            context.writeString("keywords", keywords);
            context.putString("Module:" + connectorName, "");
            }
        }

    }

    private boolean isConnectorJar(JarFile jarFile) {
        Class commandType = Visitable2.class;
        boolean found = false;

        try {
            Enumeration entries = jarFile.entries();

            while(entries.hasMoreElements()) {
                String entryName = ((ZipEntry)entries.nextElement()).getName().replace('/', '.');
                if (entryName.endsWith(".class")) {
                    Class entryClass = Class.forName(entryName.substring(0, entryName.length() - ".class".length()));
                    if (commandType.isAssignableFrom(entryClass)) {
                        found = true;
                        break;
                    }
                }
            }
        } catch (Throwable e) {
        }

        return found;
    }

    /**
     * Orders NamedFile entries by getName with String.compareTo, which is case-sensitive, so "Zip"
     * sorts before "alpha".
     */
    class ModuleNameComparator implements Comparator {
        @Override
        public int compare(Object first, Object second) {
            NamedFile firstFile = (NamedFile)first;
            NamedFile secondFile = (NamedFile)second;
            return firstFile.getName().compareTo(secondFile.getName());
        }
    }
}
