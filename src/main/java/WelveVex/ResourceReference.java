package WelveVex;

/**
 * The base of a compiled script: the class whose body the code writers (CodeWriter, CodeBuilder,
 * JspCodeBuilder) produce. The generated statements read the script's location through
 * getWorkingDirectory() and getFileBeingParsed() on the script itself; apply sets them when the
 * script is opened (Utils.executeRsbItem), as a parsed script knows them from its file.
 */
public abstract class ResourceReference implements ResponseSource {
    private String workingDirectory = null;
    private String fileBeingParsed = null;

    /**
     * The directory relative paths in the script resolve against.
     */
    public String getWorkingDirectory() {
        return workingDirectory;
    }

    /**
     * The path of the script file the compiled script was made from.
     */
    public String getFileBeingParsed() {
        return fileBeingParsed;
    }

    /**
     * Gives the compiled script opened in the context its working directory and source file
     * name; a source that is not a compiled script keeps its own.
     */
    public static void apply(ScriptExecutionContext context, ResponseSource source, String workingDirectory, String fileName) {
        if (source instanceof ResourceReference) {
            ResourceReference script = (ResourceReference) source;
            script.workingDirectory = workingDirectory;
            script.fileBeingParsed = fileName;
        }
    }
}
