package WelveVex;

/**
 * Each getter reads one element and returns a default when it is absent; element 4 defaults to -1
 * and the others to 0.
 */
class CounterRecord extends XValue
   {
     public int encodeHeader()
       {
         return getUShortOr(getElement(0), 0);
       }

     public long encodeBody()
       {
         return getULongOr(getElement(1), 0L);
       }

     public long encodeScalar()
       {
         return getULongOr(getElement(2), 0L);
       }

     public long encodeList()
       {
         return getULongOr(getElement(3), 0L);
       }

     public long encodeArray()
       {
         return getULongOr(getElement(4), -1L);
       }

     /**
      * setFirstCount to setFourthCount write elements 1 to 4, the same elements encodeBody to
      * encodeArray read.
      */
     public void setFirstCount(long value)
       {
         setElement(ofUInt(value), 1);
       }

     public void setSecondCount(long value)
       {
         setElement(ofUInt(value), 2);
       }

     public void setThirdCount(long value)
       {
         setElement(ofUInt(value), 3);
       }

     public void setFourthCount(long value)
       {
         setElement(ofUInt(value), 4);
       }

     /**
      * The parent and type are fixed for every instance.
      */
     public CounterRecord()
       {
         setParent(ofULong(17L));
         setType(192);
       }
   }
