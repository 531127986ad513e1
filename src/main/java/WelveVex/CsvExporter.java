package WelveVex;

/**
 * The connection a CsvConnection hands its calls to: a connection over one CSV file, which
 * setFileName names.
 */
public interface CsvExporter extends Connection3 {
    public Connection3 getParent3() throws Exception;

    public void setFileName(String fileName);
}
