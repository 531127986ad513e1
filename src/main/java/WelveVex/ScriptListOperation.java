/*
 * A script operation that lists files ending in rsb or rsd under a path. accept reads the inputs
 * into fields, and scanDirectory then uses those fields to report each matching file through
 * Utils.addOperationInfo.
 */
package WelveVex;

import java.io.File;

// Lists the .rsb and .rsd scripts found under a path
public class ScriptListOperation implements Visitable2
{
    String baseUrl = null;
    String siteUrl = null;
    boolean recurse = false;
    boolean listInfo = false;
    RecordStore request = null;

    @Override
    public String describe()
    {
        // Returns the operation's metadata as XML: its description, its inputs recurse, listinfo,
        // path and siteurl, and the output fields reported for each script.
        return
            "<rsb:info desc='Lists the feeds currently installed in FeedServer.' treatas='list'>" +
            "<ns prefix='rsb' name='http://www.feedhost.example/ns?RsbOps/v2/'/>" +
            "<input name=recurse desc='To selectively recurse through sub-directories.' default='false' values='true, false'/>" +
            "<input name=listinfo desc='To optionally list the info of the script.' def='true' values='false, true'/>" +
            "<input name=path desc='List the feeds at the path specified. Ideally you should leave the default unchanged so that the path changes as you drop the .rsb in different directories.' def='.'/>" +
            "<input name=siteurl desc='The operation will use the siteURL to form the complete URL to be advertized for the scripts.'/>" +
            "<output name=title desc='The title of the script.'/>" +
            "<output name=description desc='The description of the script.'/>" +
            "<output name=url desc='The URL of the script.'/>" +
            "<output name=infourl desc='The URL of the info (meta-data) of the script.'/>" +
            "<output name=cdate desc='The date on which this feed was created.'/>" +
            "<output name=mdate desc='The date on which this feed was modified.'/>" +
            "<output name=filename desc='The filename of the script.'/>" +
            "<output name=infoxml desc='The metadata for the feed.'/>" +
            "</rsb:info>";
    }
    
    @Override
    public void accept(RecordStore req) throws DatabaseException
    {
        request = req;

        // The raw path input is passed through req.getType before it is used as a directory.
        String path = req.getType(req.readString("path"));
        recurse = ValueParser.parseBoolean(req.readString("recurse"));
        listInfo = ValueParser.parseBoolean(req.readString("listinfo"));

        baseUrl = req.readString("baseURL");
        // The request must be a ProcedureInvoker, or this cast throws.
        siteUrl = ((ProcedureInvoker)req).getConnection().config.siteUrl;
        scanDirectory(new File(path));
    }

    private void scanDirectory(File dir)
    {
        File[] list = dir.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read; in that case
        // nothing is reported.
        if(list == null) return;
        for(int i=0; i<list.length; ++i)
        {
            File f = list[i];
            // The suffix test has no dot, so any file name ending in those three letters matches.
            if(f.isFile() && (f.getName().endsWith("rsb") || f.getName().endsWith("rsd")))
            {
                Utils.addOperationInfo(list[i].getAbsolutePath(), request, listInfo);
            }
        }
        // All files in a directory are reported before any subdirectory is entered, and recursion
        // goes as deep as the directory tree.
        if(recurse)
        {
            for(int i=0; i<list.length; ++i)
            {
                File f = list[i];
                if(f.isDirectory())
                {
                    scanDirectory(f);
                }
            }
        }
    }
}
