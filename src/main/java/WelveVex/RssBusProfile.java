package WelveVex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Reads and writes the global RSSBus profile stored in WEB-INF/RSSBus.xml.
 */
public class RssBusProfile{

  /**
   * The relative path of the default profile.
   */
  public final static String DEFAULT_PROFILE_PATH = "WEB-INF/RSSBus.xml";

  /** The root element for the RSSBus profile document. */
  public static final String ROOT_ELEMENT = "RSSBusGlobalProfile";

  /** The namespace of the RSSBus profile document. */
  private static final String NAMESPACE_URI = "http://www.rssbus.com/ns?Profile/v2/";

  /**
   * Null until the constructor runs; afterwards it holds the resolved path, or whatever the host
   * context returned for it.
   */
  private String profilePath = null;

  /**
   * A host context, when present, decides the path and the argument is ignored. Otherwise a given
   * path is resolved against the default, and with no argument the relative default path is used
   * as is.
   */
  public RssBusProfile(String profilePath) {
    SessionContext2 ctx = SessionContextHolder.get();
    if (ctx != null) {
      this.profilePath = ctx.getProperty("~/" + DEFAULT_PROFILE_PATH);
    }
    else if (profilePath != null)
      this.profilePath = TextUtil.resolvePath(profilePath, DEFAULT_PROFILE_PATH);
    else
      this.profilePath = DEFAULT_PROFILE_PATH;
  }

  /**
   * Executes a profile action (get, update, delete or replace).
   *
   * @param currentRow The current Row being used to generate the response.
   * @throws DatabaseException
   */
  public void execute(RecordStore currentRow) throws DatabaseException
  {
    // Any action other than get changes the file first, so the response always reflects what was
    // written.
    String action = currentRow.readString("action");

    if (!action.equals("get"))
    {
      // Get the attributes.
      String[] attributes = currentRow.getRoot().findNames("profile:*");

      // Only attributes named "profile:*" on the row take part; the prefix is stripped to form the
      // stored key.
      if (action.equals("update"))
      {
        Hashtable profile = loadProfile();

        for (int i = 0; i < attributes.length; i++)
        {
          String attr = attributes[i];

          // Keys are stored as given here, but loadProfile lowercases them on the next read, so
          // mixed-case names read back in lower case.
          profile.put(attr.substring("profile:".length()), currentRow.readString(attr));
        }

        saveProfile(profile);
      }
      else if (action.equals("delete"))
      {
        Hashtable profile = loadProfile();

        for(int i = 0; i < attributes.length; i++)
        {
          profile.remove(attributes[i].substring("profile:".length()));
        }

        saveProfile(profile);
      }
      else if (action.equals("replace"))
      {
        // Replace starts from an empty table, so every setting not passed on this row is dropped
        // from the file.
        Hashtable profile = new Hashtable();

        for (int iLoop = 0; iLoop < attributes.length; iLoop++)
        {
          String attr = attributes[iLoop];

          profile.put(attr.substring("profile:".length()), currentRow.readString(attr));
        }

        saveProfile(profile);
      }
      else
      {
        throw new DatabaseException("rsb:profile", "RSSBus profile does not support '"+action+"', only get, update, delete, and replace methods are supported.");
      }
    }

    //Reload the profile from the modified WEB-INF/RSSBus.xml.
    fillResponse(currentRow);
  }

  /**
   * A fresh table is built on every call; the local cachedProfile never outlives the call, so the
   * null check below always passes.
   */
  public Hashtable loadProfile()
  {
      Hashtable cachedProfile = null;
      //Load the current settings from the profile
      FileInputStream fis = null;
      try
      {
        if (cachedProfile == null)
        {
          cachedProfile = new Hashtable();

          // A missing file or empty path yields an empty table rather than an error.
          if (!StringUtils2.isNullOrEmpty(profilePath) && ((new File(profilePath)).exists()))
          {
            XmlParser3 profileParser = new XmlParser3(this, this);

            profileParser.setBuildDom(true);

            fis = new FileInputStream(profilePath);

            ByteBuilder bb = new ByteBuilder();

            byte[] bytes = new byte[4096];

            int bytesRead = 0;

            while ((bytesRead = fis.read(bytes)) > 0)
            {
              bb.appendBytes(bytes, 0, bytesRead);
            }

            profileParser.writeString(ByteStrings.stringFromNullTerminated(bb.toArray()));

            profileParser.selectNode("/RSSBusGlobalProfile/");

            // Child positions in the selector are 1-based, so the loop runs from 1 to childCount
            // inclusive.
            for (int i = 1; i <= profileParser.rootNode.getChildCount(); i++){
              profileParser.selectNode("/RSSBusGlobalProfile/[" + i +"]");

              String key = profileParser.getCurrentNodeName();

              String value = profileParser.getCurrentNodeContent();

              cachedProfile.put(key.toLowerCase(), value);

              // The parser is put back on the root after each child so the next indexed select
              // starts from the same place.
              profileParser.selectNode("/RSSBusGlobalProfile/");
            }
          }
        }

      }
      catch (Throwable ex)
      {
        throw new RuntimeException("Could not read the profile in " + DEFAULT_PROFILE_PATH + ". " + SqlException2.messageOf(ex), ex);
      }
      finally
      {
        if (fis != null)
        {
          try
          {
            fis.close();
          }
          catch(Exception ex2)
          {

          }
        }
      }
    return cachedProfile;
  }

  /**
   * Gets a value from the profile.
   *
   * @param key The setting to retrieve.
   * @return The value of the specified setting or null if a value is not found.
   */
  public String getValue(String key){
    Hashtable cachedProfile = loadProfile();
    // Lookups are case-insensitive only because loadProfile stores lowercased keys; a null key
    // throws.
    return (String) cachedProfile.get(key.toLowerCase());
  }

  /**
   * Fills the current Row with the settings from the profile.
   *
   * @param currentRow The current Row.
   * @throws DatabaseException
   */
  private void fillResponse(RecordStore currentRow)
      throws DatabaseException
  {
    // Add the provider attributes to the response
    Hashtable profile = loadProfile();

    Enumeration attributeNames = profile.keys();

    while (attributeNames.hasMoreElements())
    {
      String attrName = (String)attributeNames.nextElement();

      currentRow.writeString("profile:"+attrName, (String)profile.get(attrName));
    }

    //Cause the row to be written
    currentRow.flush();
  }

  /**
   * Saves the profile to WEB-INF/RSSBus.xml, replacing its contents with the passed in attributes.
   *
   * @param profile The profile data stored as a name value hashtable.
   * @throws DatabaseException
   */
  private void saveProfile(Hashtable profile)
      throws DatabaseException
  {
    //Update the profile file
    FileOutputStream fos = null;

    try
    {
      // With no path nothing is written and no error is raised.
      if (profilePath != null)
      {
        // The whole file is rebuilt from the table. Entry order follows Hashtable enumeration, and
        // key names go into element names without escaping.
        String xmlString = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n"
          + "<" + ROOT_ELEMENT + " xmlns=\"" + NAMESPACE_URI + "\">\n";

        Enumeration attributeNames = profile.keys();
        while (attributeNames.hasMoreElements())
        {
          String attrName = (String)attributeNames.nextElement();
          xmlString += "<" + attrName + ">" + TextUtil.escapeXml((String)profile.get(attrName)) + "</" + attrName + ">\n";
        }

        xmlString += "</" + ROOT_ELEMENT + ">";

        // Opened without append, so the file is truncated before the new bytes go in.
        fos = new FileOutputStream(profilePath, false);

        byte[] bytes = ByteStrings.getUtf8Bytes(xmlString);

        fos.write(bytes, 0, bytes.length);
      }
    }
    catch (Throwable ex)
    {
      // Every write failure, including encoding errors, surfaces as a single profile error.
      throw new DatabaseException("rsb:profile", "Could not write to the profile in " + DEFAULT_PROFILE_PATH + ". The write failed because of the following error. " + SqlException2.messageOf(ex));
    }
    finally
    {
      if (fos != null)
      {
        try
        {
          fos.close();
        }
        catch(Exception ex)
        {

        }
      }
    }
  }

}
