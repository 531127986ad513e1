package WelveVex;

/**
 * The description of a module jar, as its manifest gives it (JarModuleLoader.readJarManifest);
 * a value the manifest does not hold is null.
 */
class JarModuleInfo
{
    /** The name of the jar file and the path the module was read from. */
    public String jarName;
    public String modulePath;

    public String company;
    public String configuration;
    public String copyright;
    public String description;
    public String keywords;
    public String product;
    public String title;
    public String url;
    public String version;
    public String platforms;
}
