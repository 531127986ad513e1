/*
 * Implements an operation that reads an item from a file. describe returns markup listing its
 * inputs and output. accept validates the file input and hands a UTF-8 reader over the file to the
 * format handler chosen for the context. Every failure is reported as a DatabaseException tagged
 * rsb:read.
 */
package WelveVex;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class ReadItemFunction implements Visitable2
{
  public ReadItemFunction() {}
  
  @Override
  public String describe()
  {
    return "<rsb:info desc='Reads an rsb item from a file.'><ns prefix='rsb' name='http://www.rssbus.com/ns?RsbOps/v2/'/><input name=file desc='The path of the file from which to read the item.' required='true'/><input name=format desc='The format of the file.' values='XML,JSON,RSS,ATOM,VCARD' def='XML'/><input name=cardpropertyonly desc='Indicates whether to output vCard pre-defined properties only.' def='false'/><input name=params:* desc='Specifies parameters for a vCard properties. For example, params:tel@type=WORK.' /><output name=* desc='The output varies depends on the file.'/></rsb:info>";
  }

  @Override
  public void accept(RecordStore context)
    throws DatabaseException
  {
    String path = context.readString("file");
    // A missing path and an empty path are rejected the same way, before the file system is
    // touched.
    if ((path == null) || (path.equals(""))) {
      throw new DatabaseException("rsb:read", "The file name cannot be null.");
    }
    // The existence check gives a clearer message than the open failure would, but the file can
    // still fail to open after it passes.
    boolean fileExists = new File(path).exists();
    if (!fileExists) {
      throw new DatabaseException("rsb:read", "Unable to find the file specified.");
    }
    
    FormatHandler fmt = FormatHandler.forContext(context);
    FileInputStream fis = null;
    InputStreamReader reader = null;
    try {
      fis = new FileInputStream(path);
      reader = new InputStreamReader(fis, "UTF-8");
      fmt.read(reader);
    } catch (Exception e) {
      // Any exception from opening or reading, including one raised inside the format handler,
      // becomes this single open message, and the original exception is not passed on.
      throw new DatabaseException("rsb:read", "Unable to open the file.");
    } finally {
      try {
        // Closing the reader also closes the underlying stream. The separate fis close covers the
        // case where creating the reader failed, and errors while closing are ignored.
        if (reader != null) reader.close();
        if (fis != null) fis.close();
      }
      catch (Exception closeError) {}
    }
  }
}
