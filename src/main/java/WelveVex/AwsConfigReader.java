/*
 * Reads an INI-style AWS credentials or config file once, at construction, into named profiles,
 * renaming recognized keys to the program's own property names and dropping the rest. The
 * constructor calls load(), which fails when the file is missing, records its modification time
 * and builds one Profile per non-blank section. isModified() later compares that stored time with
 * the file's current one but does not reload, so a caller that sees true must build a new reader
 * to pick up the changes.
 */
package WelveVex;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;

public class AwsConfigReader {
   /**
    * Maps each recognized file key to its profile name; keys absent here are dropped, except
    * credential_source, which load() handles separately.
    */
   private static final HashMap<String, String> keyNames = new HashMap();
   private final HashMap<String, Profile> profiles = new HashMap();
   private final String path;
   /**
    * Stays 0 if the first timestamp read fails, so the next isModified() call then reports a
    * change.
    */
   private long lastModified;

   static {
      keyNames.put("aws_access_key_id", "AccessKey");
      keyNames.put("aws_secret_access_key", "SecretKey");
      keyNames.put("aws_session_token", "SecurityToken");
      keyNames.put("role_arn", "RoleARN");
      keyNames.put("mfa_serial", "MfaSerialNumber");
   }

   public AwsConfigReader(String path) throws DatabaseException {
      this.path = path;
      this.load();
   }

   private void load() throws DatabaseException {
      if (!Util.fileExists(this.path)) {
         throw new DatabaseException("AWSConfigurationReader", "Can't find configuration file in " + this.path);
      } else {
         IniFile file = IniFile.load(this.path);

         try {
            this.lastModified = Util.lastModified(this.path);
         } catch (IOException ignored) {
         }

         String[] sectionNames = file.getSectionNames().toArray(new String[0]);
         int sectionCount = sectionNames.length;

         for(int si = 0; si < sectionCount; ++si) {
            String name = sectionNames[si];
            if (!StringUtils2.isBlank(name)) {
               Profile profile = new Profile();
               String[] sectionKeys = file.getSection(name).toArray(new String[0]);
               int keyCount = sectionKeys.length;

               for(int ki = 0; ki < keyCount; ++ki) {
                  String key = sectionKeys[ki];
                  if (keyNames.containsKey(key)) {
                     profile.put(keyNames.get(key), file.getValue(name, key));
                  } else if ("credential_source".equals(key) && StringUtils2.equalsIgnoreCase("Ec2InstanceMetadata", file.getValue(name, key))) {
                     profile.put("UseEC2Roles", "true");
                  }
               }

               this.profiles.put(name, profile);
            }
         }

      }
   }

   public HashMap<String, Profile> getProfiles() {
      return this.profiles;
   }

   public boolean isModified() {
      try {
         long last = Util.lastModified(this.path);
         // Reports each newer timestamp only once, because the new time is stored before returning
         // true.
         if (this.lastModified >= last) {
            return false;
         } else {
            this.lastModified = last;
            return true;
         }
      } catch (IOException e) {
         // An unreadable timestamp counts as modified and leaves the stored time unchanged.
         return true;
      }
   }

   public static class Profile {
      private final HashMap<String, String> values = new HashMap();

      public void put(String key, String value) {
         this.values.put(key, value);
      }

      public String get(String key) {
         return this.values.get(key);
      }

      /**
       * The array is sized from the map, then filled in the order that StringUtils2.keys yields.
       */
      public String[] keys() {
         String[] pks = new String[this.values.size()];
         int i = 0;

         for(Enumeration enu = StringUtils2.keys(this.values); enu.hasMoreElements(); pks[i++] = (String) enu.nextElement()) {
         }

         return pks;
      }
   }
}
