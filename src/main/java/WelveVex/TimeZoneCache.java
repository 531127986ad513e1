package WelveVex;

import java.util.Hashtable;
import java.util.TimeZone;

/**
 *  Manages a cache of time zone object corresponding to different time zone offsets.
 */
class TimeZoneCache
{
  private Hashtable<Integer, TimeZone> zoneCache = new Hashtable<Integer, TimeZone>();
  
  public TimeZoneCache()
  {
  }
  
  /**
   *  Fetches a time zone object corresponding to the specified time zone offset, which
   *  is relative to the GMT time zone.
   */
  public TimeZone getTimeZone(Integer tzOffsetHours)
  {
    // An unsynchronised read serves hits quickly; the second lookup under the lock keeps two
    // threads from building the same zone.
    TimeZone retValue = zoneCache.get(tzOffsetHours);
    if (retValue != null)
      return retValue;
    
    synchronized(zoneCache)
    {
      retValue = zoneCache.get(tzOffsetHours);
      if (retValue != null)
        return retValue;
      
      // Unboxing a null offset throws NullPointerException. An offset of 5 builds "GMT+5" and -3
      // builds "GMT-3", so only whole hours are expressible.
      int tzOffset = tzOffsetHours;  
      StringBuilder sb = new StringBuilder(8);
      sb.append("GMT");
      if (tzOffset >= 0)
        sb.append("+");
      sb.append(tzOffset);
      
      retValue = TimeZone.getTimeZone(sb.toString());
      zoneCache.put(tzOffsetHours, retValue);
    }
    
    return retValue;
  }
}
