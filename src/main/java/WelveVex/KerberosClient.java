/*
 * Gives a property-style API over a KerberosClientEngine. The constructor passes the client itself
 * to the engine and applies fixed defaults. As a KerberosLogSink, the client relays log,
 * logDetailed and logRaw calls to whichever listener is current. Setters and actions forward to
 * engine methods, some under different names, and turn the engine's SqlException into
 * WrappedDriverException.
 */
package WelveVex;

/**
 * Facade over KerberosClientEngine; checked SqlException is rethrown as WrappedDriverException and log
 * calls go to the listener when one is set.
 */
public class KerberosClient implements KerberosLogSink
   {
     /**
      * Created by the constructor and used by every member. Only close checks it for null.
      */
     private KerberosClientEngine engine = null;
     /**
      * Relay target for log calls; while it is null, messages are dropped.
      */
     private KerberosLogSink listener = null;

     public KerberosClient()
       {
         this(null);
       }

     public KerberosClient(KerberosLogSink listener)
       {
         this(listener, null);
       }

     public KerberosClient(KerberosLogSink listener, Object owner)
       {
         this.listener = listener;
         try
           {
             // When owner is null, the client passes itself in both positions.
             engine = new KerberosClientEngine(this, (owner == null)? this :owner);
             // The initializing flag stays true while the defaults below are applied.
             engine.initializing = true;
             // Default property values.
             engine.setAutoDetect(false);
             engine.setCharset("");
             // Default maximum size is 88 and default width is 60. The string properties start
             // empty, and autodetect and strict start false.
             engine.setMaxSize(88);
             engine.setPadding("");
             engine.setSuffix("");
             engine.setWidth(60);
             engine.setHeader("");
             engine.setStrict(false);
           }
         catch(SqlException ex)
           {
           }
         // Cleared once the defaults are in place.
         engine.initializing = false;
       }

     public void setListener(KerberosLogSink listener)
       {
         // Replaces the relay target. Later log calls go to the new listener, or are dropped if it
         // is null.
         this.listener = listener;
       }

     public byte[] getBytes()
       {
         // Has no try block, because the engine's getBytes raises no checked SqlException.
         return engine.getBytes();
       }

     public String getCharset()
       {
         return engine.getCharset();
       }

     public void setCharset(String value)
       {
         try
           {
             engine.setCharset(value);
           }
         catch(SqlException ex)
           {
             // Every setter follows this wrap-and-rethrow pattern.
             throw new WrappedDriverException(ex);
           }
       }

     public int getMaxSize()
       {
         return engine.getMaxSize();
       }

     public void setMaxSize(int value)
       {
         try
           {
             engine.setMaxSize(value);
           }
         catch(SqlException ex)
           {
             throw new WrappedDriverException(ex);
           }
       }

     public String getPadding()
       {
         return engine.getPadding();
       }

     public void setPadding(String value)
       {
         try
           {
             engine.setPadding(value);
           }
         catch(SqlException ex)
           {
             throw new WrappedDriverException(ex);
           }
       }

     public String getSuffix()
       {
         return engine.getSuffix();
       }

     public void setSuffix(String value)
       {
         try
           {
             engine.setSuffix(value);
           }
         catch(SqlException ex)
           {
             throw new WrappedDriverException(ex);
           }
       }

     public int getWidth()
       {
         return engine.getWidth();
       }

     public void setWidth(int value)
       {
         try
           {
             engine.setWidth(value);
           }
         catch(SqlException ex)
           {
             throw new WrappedDriverException(ex);
           }
       }

     public String getHeader()
       {
         return engine.getHeader();
       }

     public void setHeader(String value)
       {
         try
           {
             engine.setHeader(value);
           }
         catch(SqlException ex)
           {
             throw new WrappedDriverException(ex);
           }
       }

     public boolean isStrict()
       {
         return engine.isStrict();
       }

     public void setStrict(boolean value)
       {
         try
           {
             engine.setStrict(value);
           }
         catch(SqlException ex)
           {
             throw new WrappedDriverException(ex);
           }
       }

     public void connect()
       {
         try
           {
             // connect runs the engine's flush.
             engine.flush();
           }
         catch(SqlException ex)
           {
             throw new WrappedDriverException(ex);
           }
       }

     public String addLine(String name)
       {
         try
           {
             // addLine returns the engine's lookupValue result for name; it adds nothing by
             // itself.
             return engine.lookupValue(name);
           }
         catch(SqlException ex)
           {
             throw new WrappedDriverException(ex);
           }
       }

     public void finish()
       {
         try
           {
             // finish, flushBuffer and reset each forward to the engine method of the same name.
             engine.finish();
           }
         catch(SqlException ex)
           {
             throw new WrappedDriverException(ex);
           }
       }

     public void flushBuffer()
       {
         try
           {
             engine.flushBuffer();
           }
         catch(SqlException ex)
           {
             throw new WrappedDriverException(ex);
           }
       }

     public void reset()
       {
         try
           {
             engine.reset();
           }
         catch(SqlException ex)
           {
             throw new WrappedDriverException(ex);
           }
       }

     public void close()
       {
         try
           {
             // Skips the engine's close when no engine exists.
             if(engine != null) engine.close();
           }
         catch(SqlException ex)
           {
             throw new WrappedDriverException(ex);
           }
       }

     @Override
     public void log(int level, String message)
       {
         // Drops the message when no listener is set. logDetailed and logRaw below behave the same
         // way.
         if(listener != null)
           listener.log(level, message);
       }

     @Override
     public void logDetailed(int level, String message, String hint)
       {
         if(listener != null)
           listener.logDetailed(level, message, hint);
       }

     @Override
     public void logRaw(int level, String message)
       {
         if(listener != null)
           listener.logRaw(level, message);
       }
  }
