package WelveVex;

/**
 * An entry of an ObjectRegistry: a link from a source name to a target name, under which the
 * registry keys it.
 */
public class RegistryEntry {
    private final String source;
    private final String target;

    public RegistryEntry(String source, String target) {
        this.source = source;
        this.target = target;
    }

    public String getSource() {
        return source;
    }

    public String getTarget() {
        return target;
    }
}
