/*
 * Produces HTML fragments. formatWithArgs returns the opening html and body tags, and toText
 * returns the closing ones. format builds a table with one row per name from the resolver, in
 * sorted order, pairing each name with its raw value. Names and values are HTML-escaped before
 * they go into cells.
 */
package WelveVex;

import java.util.Arrays;

class HtmlTableFormatter implements StringSource
   {
     @Override
     public String toText() throws DatabaseException
       {
         return "</body></html>";
       }

     @Override
     public String formatWithArgs(MetadataTable resolver, String[] args) throws DatabaseException
       {
         return "<html><body>";
       }

     @Override
     public String format(MetadataTable resolver) throws DatabaseException
       {
         String tmp = "<table>";
         String[] keys = resolver.getNames();
         // Sorts the array returned by getNames in place, so rows come out in name order.
         Arrays.sort(keys);
         for(int i = 0; i < keys.length; i++)
            {
              // Looks up each key with #1 appended. A null result prints as the text null through
              // String.valueOf.
              String value = resolver.getRaw(keys[i] + "#1");
              tmp += "<tr><td>" + escapeHtml(String.valueOf(keys[i])) + "</td><td>" + escapeHtml(String.valueOf(value)) + "</td></tr>";
            }
         return tmp + "</table>";
       }

     /**
      * Replaces the five HTML-special characters; for example, a<b becomes a&lt;b.
      */
     private static String escapeHtml(String text)
       {
         StringBuilder sb = new StringBuilder(text.length());
         for(int i = 0; i < text.length(); i++)
            {
              char c = text.charAt(i);
              switch(c)
                {
                  case '&': sb.append("&amp;"); break;
                  case '<': sb.append("&lt;"); break;
                  case '>': sb.append("&gt;"); break;
                  case '"': sb.append("&quot;"); break;
                  case '\'': sb.append("&#39;"); break;
                  default: sb.append(c);
                }
            }
         return sb.toString();
       }

     @Override
     public String toDebugString()
       {
         return "<rsb:info title='[item.*]' descr='Formats the attributes of an item as a HTML table.'/>";
       }

  }
