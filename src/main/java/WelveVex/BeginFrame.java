/*
 * Wraps a positional value list as a begin frame. Getters read elements 0 to 4 by index, passing a
 * default to getUShortOr or getULongOr. Setters encode a long with ofUInt and store it at the same
 * index. The constructor sets a fixed parent descriptor and type code, so every instance starts
 * with both set.
 */
package WelveVex;

class BeginFrame extends AmqpValue
   {
     public int getRemoteChannel()
       {
         // Element 0 is read as an unsigned short, and no setter is shown for it.
         return getUShortOr(getElement(0), 0);
       }

     public long getNextOutgoingId()
       {
         return getULongOr(getElement(1), 0L);
       }

     public long getIncomingWindow()
       {
         return getULongOr(getElement(2), 0L);
       }

     public long getOutgoingWindow()
       {
         return getULongOr(getElement(3), 0L);
       }

     public long getHandleMax()
       {
         // The fallback here is -1L, where the other getters fall back to 0.
         return getULongOr(getElement(4), -1L);
       }

     /**
      * setNextOutgoingId to setHandleMax write elements 1 to 4, the same elements
      * getNextOutgoingId to getHandleMax read.
      */
     public void setNextOutgoingId(long value)
       {
         setElement(ofUInt(value), 1);
       }

     public void setIncomingWindow(long value)
       {
         setElement(ofUInt(value), 2);
       }

     public void setOutgoingWindow(long value)
       {
         setElement(ofUInt(value), 3);
       }

     public void setHandleMax(long value)
       {
         setElement(ofUInt(value), 4);
       }

     public BeginFrame()
       {
         setParent(ofULong(17L));
         setType(192);
       }
   }
