/*
 * Declares a sink of callback methods, each taking the details of one kind of entry as strings,
 * numbers, flags and arrays. Every method returns nothing, so an implementation has to keep or
 * forward whatever it receives by itself.
 */
package WelveVex;

/**
 * Extends MetaDataSink, so an implementation must also supply that interface's methods.
 */
public interface ClassMemberVisitor extends MetaDataSink {
   void addFlagEntry(String classOrInterface, int i, String name);

   void addValueEntry(String classOrInterface, int i, String descriptor1, String descriptor2);

   void addRawEntry(String uri, int kind, String localName);

   void addTypedEntry(String type, String summary, String prefix, String[] methods);

   /**
    * Like several entries below, this one ends with a pair of parallel arrays, kinds and names;
    * nothing here ties their lengths together.
    */
   void addBoolEntry(String declaringClass, String uri, String prefix, boolean present, int[] kinds, String[] names);

   void addMemberEntry(String declaringClass, String name, boolean required, int[] kinds, String[] names);

   void addFullEntry(String declaringClass, String id, String summary, boolean mapped, String[] locked, String[] suspicious, int[] kinds, String[] names);

   void addMemberRef(String declaringClass, String jndiRef, boolean required, int[] kinds, String[] names);

   void addMemberCall(String summary, String methodName, boolean reversed, int[] kinds, String[] names);

   void addTimedEntry(String declaringClass, String memberId, long value, boolean syntheticClass, String[] fields, int[] kinds, String[] names);

   void addListEntry(String declaringClass, String id, boolean isStatic, String[] args, int[] kinds, String[] names);

   void addListRef(String classOrInterface, String fieldHint, boolean required, String[] param, int[] kinds, String[] names);

   void addNamedRef(String declaringClass, String fieldName, String methodName, boolean required, int[] kinds, String[] names);

   void addExtendedEntry(String declaringClass, String propertyUri, long attributeMask, boolean requireAll, boolean strict, boolean verify, String[] path, int[] kinds, String[] names);

   /**
    * Unlike its neighbours, this one takes a params list, a throws list and a boolean array, but
    * no kinds/names pair.
    */
   void addDetailedEntry(String declaringClass, String summary, int flags, String memberId, String detail, String[] params, String[] throwsList, boolean[] synchronizedArr);

   void addName(String className);

   void addNameRef(String className);

   void addFlags(String thrown, int i, boolean[] readOnly);

   void addCountEntry(String descriptor, String methodName, int parameterCount);

   /**
    * Carries a raw byte array together with the modifier and long values.
    */
   void addBlobEntry(String declaringClass, String returnType, int modifiers, long nativeLibs, byte[] defaultValue);

   void addSizedEntry(String declaringClass, String fieldName, int modifiers, int annotationMask, String constantValue);

   /**
    * Takes a byte array plus several descriptive strings and a boolean array.
    */
   void addBinaryEntry(String name, byte[] data, String subject, String issuer, String status, boolean[] accept);

   void addRefEntry(String name, String path, String location, int[] sizes, String[] names, String[] times, String[] facts);

   /**
    * The simplest entry: one name and one value string.
    */
   void addPairEntry(String name, String value);
}
