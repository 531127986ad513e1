/*
 * Prints command-line help to standard output: an optional header, then one row per option sorted
 * by name ignoring case, then an optional footer, all wrapped to a column width. Option rows are
 * built in two passes. The first builds each left column of prefixes, names and value placeholders
 * and finds the widest one. The second pads each to that width and wraps its description beneath
 * at a hanging indent. The public fields are read when printing, so they must be set before
 * printHelp.
 */
package WelveVex;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class HelpFormatter {
   public static final int DEFAULT_WIDTH = 100;
   
   public static final int DEFAULT_LEFT_PAD = 1;
   
   public static final int DEFAULT_DESC_PAD = 3;
   
   public static final String DEFAULT_OPT_PREFIX = "-";
   
   public static final String DEFAULT_LONG_OPT_PREFIX = "--";

   /**
    * Wrap width used by printHelp; appendWrapped resets a continuation indent at or beyond it to
    * 1.
    */
   public int width = 100;
   
   public int leftPad = 1;
   
   public int descPad = 3;
   
   /**
    * Line break appended between wrapped lines and after each option row.
    */
   public String newLine = StringUtils2.getProperty("line.separator", "\r\n");
   
   public String optPrefix = "-";
   
   public String longOptPrefix = "--";
   
   private Comparator comparator = new OptionComparator();   
   
   /**
    * Orders ParamDescriptor entries by getName(), ignoring case.
    */
   class OptionComparator
      implements Comparator {
      private OptionComparator(){}
      public int compare(Object o1, Object o2) {
         ParamDescriptor opt1 = (ParamDescriptor)o1;
         ParamDescriptor opt2 = (ParamDescriptor)o2;
         return opt1.getName().compareToIgnoreCase(opt2.getName());
      }
   }

   /**
    * Prints with the current width and no footer; cmdLineSyntax becomes the header.
    */
   public void printHelp(String cmdLineSyntax, EntryList options) {
      renderHelp(width, cmdLineSyntax, options, "");
   }

   private void renderHelp(int width, String cmdLineSyntax, EntryList options, 
      String footer) {
      
      // Wraps System.out and only flushes it, so the standard stream stays open.
      PrintWriter pw = new PrintWriter(System.out);
      
      printFullHelp(pw, width, cmdLineSyntax, options, leftPad, descPad, footer);
      pw.flush();
   }
   
   private void printFullHelp(PrintWriter pw, int width, String header, 
      EntryList options, int leftPad, int descPad, String footer){
      if(!StringUtils2.isEmpty(header)) printWrappedText(pw, width, header);
      
      renderOptionsBlock(pw, width, options, leftPad, descPad);
      
      if(!StringUtils2.isEmpty(footer)) printWrappedText(pw, width, footer);
   }
   
   private void renderOptionsBlock(PrintWriter pw, int width, EntryList options, 
      int leftPad, int descPad) {
      
      StringBuffer sb = new StringBuffer();
      String leftIndent = createPadding(leftPad);
      String descIndent = createPadding(descPad);
      
      int max = 0;
      
      // Holds each left-column buffer in sorted order so the second pass can take them back by
      // index optC.
      List optBuf = new Vector();
      int optC = 0;
      
      Vector optList = options.getEntries();
      
      // Sorts the vector returned by getEntries in place, before both passes.
      Collections.sort(optList, this.comparator);

      Iterator i = optList.iterator();
      
      while(i.hasNext()) {
         ParamDescriptor option = (ParamDescriptor)i.next();
         StringBuffer optBuf1 = new StringBuffer(8);
         // Without a short name, three spaces stand in for "-x," so long names still line up. With
         // leftPad 1, "-h" plus "help" becomes " -h,--help", 10 wide, and "verbose" alone becomes
         // "    --verbose".
         if(option.getShortName() == null) optBuf1.append(leftIndent).append("   " + longOptPrefix).append(option.getLongName());
         else {
            optBuf1.append(leftIndent).append(optPrefix).append(option.getShortName());
            if(option.hasLongName()) optBuf1.append((char)44).append(longOptPrefix).append(option.getLongName());
         }
         // An option that takes arguments gets " <name>" when it has a value name, or else a
         // single trailing space.
         if(option.takesArgs()) {
            if(option.hasValueName()) optBuf1.append(" <").append(option.getValueName()).append(">");
            else optBuf1.append(' ');
         }
         optBuf.add(optBuf1);
         max = optBuf1.length() > max?optBuf1.length():max;
      }
      optC = 0;
      i = optList.iterator();
      while(i.hasNext()) {
         ParamDescriptor option = (ParamDescriptor)i.next();
         StringBuffer lineBuf = new StringBuffer(((StringBuffer)optBuf.get(optC++)).toString());
         // Pads to max and then adds descPad, so every description starts in the same column,
         // which is also the indent for its wrapped lines.
         if(lineBuf.length() < max) lineBuf.append(createPadding(max - lineBuf.length()));
         lineBuf.append(descIndent);
         int nextLineTabStop = max + descPad;
         if(option.getDescription() != null) lineBuf.append(option.getDescription());
         appendWrapped(sb, width, nextLineTabStop, lineBuf.toString());
         sb.append(newLine);
      
      }
      pw.println(sb.toString());
   }
   
   private void printWrappedText(PrintWriter pw, int width, String text){
      printWrapped(pw, width, 0, text);
   }
   
   private void printWrapped(PrintWriter pw, int width, int nextLineTabStop, String text) {
      StringBuffer sb = new StringBuffer(text.length());
      appendWrapped(sb, width, nextLineTabStop, text);
      pw.println(sb.toString());
   }

   /**
    * Appends text to sb, broken at width. The first line starts at column 0, and each later line
    * is prefixed with nextLineTabStop spaces. Returns sb.
    */
   private StringBuffer appendWrapped(StringBuffer sb, int width, 
      int nextLineTabStop, String text) {

      int pos = findWrapPos(text, width, 0);
      
      if(pos == -1) {
         sb.append(rtrim(text));
         return sb;
      }
      sb.append(rtrim(text.substring(0, pos))).append(newLine);
      
      // A tab stop at or past width would leave no room for text on continuation lines, so it is
      // reset to 1.
      if(nextLineTabStop >= width) nextLineTabStop = 1;
      
      String padding = createPadding(nextLineTabStop);
      
      do {
         text = padding + text.substring(pos).trim();
         pos = findWrapPos(text, width, 0);
         if(pos == -1) {
            sb.append(text);
            return sb;
         }
         // When the only break found is the last padding space, cutting there would emit a blank
         // line and repeat forever. Cutting hard at width forces progress through a word longer
         // than the line.
         if((text.length() > width) && (pos == nextLineTabStop - 1)) pos = width;
         sb.append(rtrim(text.substring(0, pos))).append(newLine);
      } while(true);

   }
   
   /**
    * Returns the index to break at, or -1 when the rest fits or no break exists. A newline or tab
    * within width wins, returned one past itself. Otherwise it searches back from startPos + width
    * for a space, newline or CR, and failing that searches forward past width. Width 10 on "hello
    * wonderful world" breaks at the space at 5.
    */
   private int findWrapPos(String text, int width, 
      int startPos){

      int pos = -1;
      
      if(((pos = text.indexOf('\n', startPos)) != -1) && (pos <= width)
         || ((pos = text.indexOf('\t', startPos)) != -1) && (pos <= width)) return pos + 1;
      else if(startPos + width >= text.length()) return -1;
      for(pos = startPos + width; pos >= startPos; pos--){
         char c = text.charAt(pos);
         if((c == ' ' || c == '\n' || c == '\r')) break;
      }

      if(pos > startPos) return pos;
      // no break before the width: take the first one after it
      pos = startPos + width;
      do {
         if(pos >= text.length()) break;
         char c = text.charAt(pos);
         if(c == ' ' || c == '\n' || c == '\r') break;
         pos++;
      } while(true);
      return pos != text.length() ? pos: -1;
   }
   
   private String createPadding(int len) {
      StringBuffer sb = new StringBuffer(len);
      for(int i = 0; i < len; i++)
         sb.append(' ');

      return sb.toString();
   }
   
   private String rtrim(String s) {
      if(s == null || s.length() == 0) return s;
      int pos;
      // Walks back over trailing whitespace; null and empty strings come back unchanged.
      for(pos = s.length(); pos > 0 && Character.isWhitespace(s.charAt(pos - 1)); pos--);
      return s.substring(0, pos);
   }


}
