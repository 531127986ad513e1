/*
 * Receives three kinds of output: a file blob with its format, name and boolean result array; a
 * single property value; and metadata arrays.
 */
package WelveVex;

public interface ServerListener
{
    public void writeBlob(String filePath, byte[] fileData, String temp,
        String dataFormat, String fileName, boolean[] result);

    public void writeProperty(String property, String value);

    public void writeMetaData(String pos, String type, String fileName,
        int[] modes, String[] values1, String[] values2, String[] values3);
}
