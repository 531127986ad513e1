/*
 * Extends RowEventHandler with callbacks for a flag array with its size and nesting level, a
 * segment definition, and an element definition with its format, length, mandatory flag and code
 * list.
 */
package WelveVex;

public interface ElementListener extends RowEventHandler
   {

     void handleFlags(int size, int nestingLevel, boolean[] flags);

     void onSegment(String segmentName, String segmentAlias, int minOccurrences, String description, String segmentCode, String footerSegmentName);

     void onElement(String fieldName, String compositeName, String componentName, int elementFormat, String fieldKey, String fieldValue, long minLength, String serviceCode, String referencedTable, String definition, boolean mandatory, String codeList);

  }
