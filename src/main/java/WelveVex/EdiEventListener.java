/*
 * Callbacks that report EDI structure: segments, groups, transactions, elements, composites and
 * sub-elements with their tags and control numbers, along with info, plain errors and syntax
 * errors.
 */
package WelveVex;

public interface EdiEventListener {
   void reportSegmentEnd();

   void reportSegmentName(String name);

   void reportInfo(String name, String value);

   void reportSegment(String tag, String controlNumber, String data);

   void reportTransaction(String tag, String controlNumber, String setCode, String data);

   void reportElement(String tag, String controlNumber, int count, String data);

   void reportError(int code, String message);

   /**
    * Adds the position, tag, error code, category, count and element index to a plain error
    * report.
    */
   void reportSyntaxError(int code, String message, int position, String tag, String errorCode, String category, String count, int element);

   void reportGroup(String tag, String controlNumber, String data);

   void reportSubElement(String tag, String name, String value, String data);

   void reportComposite(String tag, String controlNumber, int count, String data);

   void reportElementValue(String tag, String controlNumber, String data);
}
