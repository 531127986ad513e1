/*
 * Turns one JSON item into name/value fields. parseFeedWithCase parses the text, and when the root
 * node is named json, addEntryFields copies each leaf child of the root into the fields appender,
 * converting /Date(ms)/ values into date-time text on the way.
 */
package WelveVex;

import java.util.Vector;

public class JsonFeedParser {
   private static String METADATA_KEY = "__metadata";
   // 100-nanosecond ticks from 0001-01-01 to the Unix epoch
   private static final long EPOCH_TICKS = 621355968000000000L;
   private static String DATE_PREFIX = "/Date(";

   private void addEntryFields(Appender fields, JsonPathNode2 root, Appender nulls, boolean keepCase) throws DatabaseException {
      Vector children = root.getChildren();

      for (int index = 0; index < children.size(); ++index) {
         JsonPathNode2 child = (JsonPathNode2)children.elementAt(index);
         String name = child.getName();
         if (!keepCase && !StringUtils2.isEmpty(name)) {
            name = name.toLowerCase();
         }

         if (!name.equalsIgnoreCase(METADATA_KEY) && child.getNumChildren() <= 0) {
            String value = child.getText();
            value = normalizeDateValue(value);
            if (name.equals("@odata.type")) {
               name = "odata:type";
            } else if (name.equals("@odata.context")) {
               name = "odata:context";
            } else if (name.endsWith("@odata.type")) {
               continue;
            }

            if (name.contains("#")) {
               QueryParams itemName = Utils.parseItemName(name);
               name = itemName.name;
            }

            fields.addField(name, value);
            // A raw JSON null on a plain name also records null:<name>=true; for example, a null
            // field price adds null:price.
            if (name.indexOf(":") < 0 && StringUtils2.equals("null", child.getText())) {
               nulls.put("null:" + name, "true");
            }

         }
      }

   }

   public void parseFeed(Appender fields, String json, Appender nulls) throws DatabaseException {
      this.parseFeedWithCase(fields, json, nulls, false);
   }

   public void parseFeedWithCase(Appender fields, String json, Appender nulls, boolean keepCase) throws DatabaseException {
      try {
         JsonDocument parser = new JsonDocument(null, new Object());
         parser.setIgnoreExtraChars(true);
         parser.setInput(json);
         JsonPathNode2 root = parser.parsePath("/");
         if (root.getName().equalsIgnoreCase("json")) {
            this.addEntryFields(fields, root, nulls, keepCase);
         }

      } catch (Exception e) {
         // Any failure while parsing or copying becomes this single DatabaseException.
         throw new DatabaseException("rsb:feed_parser", "FeedHub feed parser could not parse an item in the feed.");
      }
   }

   /**
    * Returns null for null. Otherwise the value is unwrapped when it is longer than one character,
    * and if it holds /Date(, the part up to the first ')' (character 41) is read as milliseconds
    * after the epoch. For example, /Date(1000)/ gives ticks 621355968000000000 + 1000 * 10000, one
    * second after the epoch.
    */
   private static String normalizeDateValue(String text) {
      String result = text;
      if (text != null) {
         if (text.length() > 1) {
            text = StringUtils2.unwrap(text, true);
         }

         int start = text.indexOf(DATE_PREFIX);
         if (start > -1) {
            int end = text.indexOf(41);
            if (end > start) {
               text = text.substring(start + DATE_PREFIX.length(), end);
               long ticks = EPOCH_TICKS;

               try {
                  // When the number does not parse, ticks stays at EPOCH_TICKS and the result is
                  // the epoch itself.
                  // A timezone offset after the milliseconds does not change the instant.
                  int offset = Math.max(text.indexOf('+', 1), text.indexOf('-', 1));
                  // The offset search starts at index 1, so the leading minus of a negative count
                  // is kept.
                  if (offset > 0) {
                     text = text.substring(0, offset);
                  }
                  ticks += ByteStrings.parseDecimal(text) * 10000L;
               } catch (Exception e) {
               }

               DateTimeValue date = new DateTimeValue(ticks);
               text = date.toString();
            }
         }

         result = text;
      }

      return result;
   }
}
