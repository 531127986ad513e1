/*
 * Gives a property-style API over an EDIFACT translation engine. The constructor builds the engine
 * with this object as its event receiver and applies defaults. Setters and actions forward to
 * engine calls whose names often differ from the facade's own. Integer codes for input format,
 * output format, schema format and line ending are turned into names, and names back into codes,
 * by paired switch statements and if-chains. Engine events come in through the EdiEventReceiver
 * overrides at the end and go to whichever listener is current when each one fires.
 */
package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Facade over an EdifactTranslator: each setter forwards to the engine and rethrows its checked
 * SqlException as WrappedDriverException; each callback is relayed to the listener, if one is set.
 */
public class EdifactTranslatorFacade implements EdiEventReceiver
   {

     /**
      * FORMAT_ values match the codes that getFormatName and getEncodingName translate. ENCODING_
      * values match the schema-format codes of getEncodingStyleName, not getEncoding. LINE_ values
      * match the codes of getLineEndingName.
      */
     public static final int
       FLAG_LOW = 0,
       FLAG_MEDIUM = 1,
       FLAG_HIGH = 2,
       FORMAT_XML = 0,
       FORMAT_JSON = 1,
       FORMAT_EDIFACT = 2,
       ENCODING_AUTOMATIC = 0,
       ENCODING_BINARY = 1,
       ENCODING_BIZ_TALK = 2,
       ENCODING_SEF = 3,
       ENCODING_BOTS = 4,
       ENCODING_ALTOVA = 5,
       ENCODING_JSON = 6,
       LINE_NONE = 0,
       LINE_CR = 1,
       LINE_LF = 2,
       LINE_CRLF = 3;

     /**
      * Created in the constructor and used by every getter, setter and action. Only close checks
      * it for null.
      */
     private EdifactTranslator engine = null;
     /**
      * Target for relayed engine events; while it is null, events are dropped.
      */
     private LogSink3 listener = null;

     public EdifactTranslatorFacade()
       {
         this(null);
       }

     public EdifactTranslatorFacade(LogSink3 listener)
       {
         this(listener, null);
       }

     /**
      * When owner is null, the facade passes itself in both positions, so the engine sees this
      * object as both its event receiver and its owner.
      */
     public EdifactTranslatorFacade(LogSink3 listener, Object owner)
       {
         this.listener = listener;
         try
           {
             engine = new EdifactTranslator(this, (owner == null)?this:owner);
             // The initializing flag stays true while the default setters below run, and is set
             // back to false once they finish.
             engine.initializing = true;
             // Default property values.
             engine.setActive(false);
             engine.setOverwrite(false);
             // Schema format 0 is the code that getEncodingStyleName reports as AUTOMATIC.
             engine.setSchemaFormat(0);
             engine.setUseSchemaId(false);
           }
         catch(SqlException ex)
           {
           }
         engine.initializing = false;
       }

     public void setListener(LogSink3 listener)
       {
         // Takes effect from the next callback on, because each relay reads the field at the
         // moment it runs.
         this.listener = listener;
       }

     public String getSeparator()
       {
         // Reads the engine's input text, the same property that setSeparator writes.
         return engine.getInputText();
       }

     public void setSeparator(String value)
       {
         try
           {
             engine.setInputText(value);
           }
         catch(SqlException ex)
           {
             // Every setter here follows this pattern, so callers get an unchecked
             // WrappedDriverException in place of the engine's SqlException.
             throw new WrappedDriverException(ex);
           }
       }

     public String getPrefix()
       {
         // Maps to the engine's input file name.
         return engine.getInputFileName();
       }

     public void setPrefix(String value)
       {
         try
           {
             engine.setInputFileName(value);
           }
         catch(SqlException ex)
           {
             throw new WrappedDriverException(ex);
           }
       }

     public int getFormat()
       {
         // Input format code. getFormatName names codes 0, 1 and 2 as XML, JSON and EDIFACT.
         return engine.getInputFormat();
       }

     public String getFormatName()
       {
         try
           {
             int value = getFormat();
             switch(value)
               {
                 case 0: return "XML";
                 case 1: return "JSON";
                 case 2: return "EDIFACT";
                 // Any other code throws. For example, 5 gives the message The Enum value '5' is
                 // invalid, and the catch below rethrows it wrapped.
                 default: throw new SqlException("The Enum value '" + value + "' is invalid.");
               }
           }
         catch(SqlException ex)
           {
             // This wrap also covers the throw in the default branch, so a raw SqlException never
             // leaves this method.
             throw new WrappedDriverException(ex);
           }
       }

     public void setFormat(int value)
       {
         try
           {
             engine.setInputFormat(value);
           }
         catch(SqlException ex)
           {
             throw new WrappedDriverException(ex);
           }
       }

     public void setFormatName(String value)
       {
         try
           {
             // Null is rejected first, because the checks below call equalsIgnoreCase on value.
             if(value == null) throw new SqlException("The Enum string value can't be null.");
             // Matching ignores case, so json selects code 1. setFormat does its own wrapping of
             // engine errors, so those pass through this catch untouched.
             if(value.equalsIgnoreCase("XML")) setFormat(0);
             else
               if(value.equalsIgnoreCase("JSON")) setFormat(1);
               else
                 if(value.equalsIgnoreCase("EDIFACT")) setFormat(2);
                 else throw new SqlException("The Enum string value '" + value + "' is invalid.");
           }
         catch(SqlException ex)
           {
             throw new WrappedDriverException(ex);
           }
       }

     public String getSuffix()
       {
         // Maps to the engine's output text.
         return engine.getOutputText();
       }

     public void setSuffix(String value)
       {
         try
           {
             engine.setOutputText(value);
           }
         catch(SqlException ex)
           {
             throw new WrappedDriverException(ex);
           }
       }

     public String getQuote()
       {
         // Maps to the engine's output file name.
         return engine.getOutputFileName();
       }

     public void setQuote(String value)
       {
         try
           {
             engine.setOutputFileName(value);
           }
         catch(SqlException ex)
           {
             throw new WrappedDriverException(ex);
           }
       }

     public int getEncoding()
       {
         // Output format code. getEncodingName names it with the same XML, JSON and EDIFACT labels
         // used for the input format.
         return engine.getOutputFormat();
       }

     public String getEncodingName()
       {
         try
           {
             int value = getEncoding();
             switch(value)
               {
                 case 0: return "XML";
                 case 1: return "JSON";
                 case 2: return "EDIFACT";
                 default: throw new SqlException("The Enum value '" + value + "' is invalid.");
               }
           }
         catch(SqlException ex)
           {
             throw new WrappedDriverException(ex);
           }
       }

     public void setEncoding(int value)
       {
         try
           {
             engine.setOutputFormat(value);
           }
         catch(SqlException ex)
           {
             throw new WrappedDriverException(ex);
           }
       }

     public void setEncodingName(String value)
       {
         try
           {
             if(value == null) throw new SqlException("The Enum string value can't be null.");
             // Uses the same case-insensitive matching as setFormatName, but the code goes to the
             // output format. For example, Edifact sets output format 2.
             if(value.equalsIgnoreCase("XML")) setEncoding(0);
             else
               if(value.equalsIgnoreCase("JSON")) setEncoding(1);
               else
                 if(value.equalsIgnoreCase("EDIFACT")) setEncoding(2);
                 else throw new SqlException("The Enum string value '" + value + "' is invalid.");
           }
         catch(SqlException ex)
           {
             throw new WrappedDriverException(ex);
           }
       }

     public boolean isQuoted()
       {
         // Reflects the engine's overwrite flag, which the constructor sets to false.
         return engine.isOverwrite();
       }

     public void setQuoted(boolean value)
       {
         try
           {
             engine.setOverwrite(value);
           }
         catch(SqlException ex)
           {
             throw new WrappedDriverException(ex);
           }
       }

     public String getEscape()
       {
         // Reads the engine's current rule. getMinLength and setMinLength give that rule's index,
         // and getMaxLength gives the rule count.
         return engine.getCurrentRule();
       }

     public void setEscape(String value)
       {
         try
           {
             engine.setCurrentRule(value);
           }
         catch(SqlException ex)
           {
             throw new WrappedDriverException(ex);
           }
       }

     public int getMaxLength()
       {
         // Number of rules the engine holds. Each call to setHeader adds one.
         return engine.getRuleCount();
       }

     public int getMinLength()
       {
         return engine.getCurrentRuleIndex();
       }

     public void setMinLength(int value)
       {
         try
           {
             // Chooses which rule getEscape and setEscape address.
             engine.setCurrentRuleIndex(value);
           }
         catch(SqlException ex)
           {
             throw new WrappedDriverException(ex);
           }
       }

     public int getEncodingStyle()
       {
         // Schema format code from 0 to 6, matching the ENCODING_ constants. The constructor
         // starts it at 0.
         return engine.getSchemaFormat();
       }

     public String getEncodingStyleName()
       {
         try
           {
             int value = getEncodingStyle();
             switch(value)
               {
                 case 0: return "AUTOMATIC";
                 case 1: return "BINARY";
                 case 2: return "BIZ_TALK";
                 case 3: return "SEF";
                 case 4: return "BOTS";
                 case 5: return "ALTOVA";
                 case 6: return "JSON";
                 default: throw new SqlException("The Enum value '" + value + "' is invalid.");
               }
           }
         catch(SqlException ex)
           {
             throw new WrappedDriverException(ex);
           }
       }

     public void setEncodingStyle(int value)
       {
         try
           {
             engine.setSchemaFormat(value);
           }
         catch(SqlException ex)
           {
             throw new WrappedDriverException(ex);
           }
       }

     public void setEncodingStyleName(String value)
       {
         try
           {
             if(value == null) throw new SqlException("The Enum string value can't be null.");
             // Accepts, in any case, the seven names that getEncodingStyleName returns. For
             // example, bots selects 4 and biz_talk selects 2.
             if(value.equalsIgnoreCase("AUTOMATIC")) setEncodingStyle(0);
             else
               if(value.equalsIgnoreCase("BINARY")) setEncodingStyle(1);
               else
                 if(value.equalsIgnoreCase("BIZ_TALK")) setEncodingStyle(2);
                 else
                   if(value.equalsIgnoreCase("SEF")) setEncodingStyle(3);
                   else
                     if(value.equalsIgnoreCase("BOTS")) setEncodingStyle(4);
                     else
                       if(value.equalsIgnoreCase("ALTOVA")) setEncodingStyle(5);
                       else
                         if(value.equalsIgnoreCase("JSON")) setEncodingStyle(6);
                         else throw new SqlException("The Enum string value '" + value + "' is invalid.");
           }
         catch(SqlException ex)
           {
             throw new WrappedDriverException(ex);
           }
       }

     public int getLineEnding()
       {
         // Maps to the engine's integer suffix, named NONE, CR, LF or CRLF for codes 0 to 3.
         return engine.getSuffix();
       }

     public String getLineEndingName()
       {
         try
           {
             int value = getLineEnding();
             switch(value)
               {
                 case 0: return "NONE";
                 case 1: return "CR";
                 case 2: return "LF";
                 case 3: return "CRLF";
                 default: throw new SqlException("The Enum value '" + value + "' is invalid.");
               }
           }
         catch(SqlException ex)
           {
             throw new WrappedDriverException(ex);
           }
       }

     public void setLineEnding(int value)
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

     public void setLineEndingName(String value)
       {
         try
           {
             if(value == null) throw new SqlException("The Enum string value can't be null.");
             // For example, crlf selects code 3. Any name outside the four throws and is rethrown
             // wrapped.
             if(value.equalsIgnoreCase("NONE")) setLineEnding(0);
             else
               if(value.equalsIgnoreCase("CR")) setLineEnding(1);
               else
                 if(value.equalsIgnoreCase("LF")) setLineEnding(2);
                 else
                   if(value.equalsIgnoreCase("CRLF")) setLineEnding(3);
                   else throw new SqlException("The Enum string value '" + value + "' is invalid.");
           }
         catch(SqlException ex)
           {
             throw new WrappedDriverException(ex);
           }
       }

     public boolean isStrict()
       {
         // Reflects the engine's use-schema-id flag, which the constructor sets to false.
         return engine.isUseSchemaId();
       }

     public void setStrict(boolean value)
       {
         try
           {
             engine.setUseSchemaId(value);
           }
         catch(SqlException ex)
           {
             throw new WrappedDriverException(ex);
           }
       }

     public void setHeader(String value)
       {
         try
           {
             // Each call adds a rule rather than replacing the current one.
             engine.addRule(value);
           }
         catch(SqlException ex)
           {
             throw new WrappedDriverException(ex);
           }
       }

     public String lookupValue(String value)
       {
         try
           {
             // Returns whatever the engine's config call gives back for the string.
             return engine.config(value);
           }
         catch(SqlException ex)
           {
             throw new WrappedDriverException(ex);
           }
       }

     public String getFooter()
       {
         try
           {
             // Returns the engine's printed schemas. setFooter, by contrast, hands its argument to
             // exportSchema.
             return engine.getPrintedSchemas();
           }
         catch(SqlException ex)
           {
             throw new WrappedDriverException(ex);
           }
       }

     public void setFooter(String value)
       {
         try
           {
             engine.exportSchema(value);
           }
         catch(SqlException ex)
           {
             throw new WrappedDriverException(ex);
           }
       }

     public String getTrailer()
       {
         try
           {
             // Returns the engine's XML schema. setTrailer passes its string to loadRenamingRules,
             // and setComment passes its string to saveRenamingRules.
             return engine.getXmlSchema();
           }
         catch(SqlException ex)
           {
             throw new WrappedDriverException(ex);
           }
       }

     public void setTrailer(String value)
       {
         try
           {
             engine.loadRenamingRules(value);
           }
         catch(SqlException ex)
           {
             throw new WrappedDriverException(ex);
           }
       }

     public void setDelimiter(String value)
       {
         try
           {
             // Loads a schema from a string, while load does the same from a stream.
             engine.loadSchema(value);
           }
         catch(SqlException ex)
           {
             throw new WrappedDriverException(ex);
           }
       }

     public void load(InputStream stream)
       {
         try
           {
             engine.loadSchema(stream);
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

     public void setComment(String value)
       {
         try
           {
             engine.saveRenamingRules(value);
           }
         catch(SqlException ex)
           {
             throw new WrappedDriverException(ex);
           }
       }

     public void loadStream(InputStream stream)
       {
         try
           {
             // Sets the engine's input stream; saveStream sets its output stream.
             engine.setInputStream(stream);
           }
         catch(SqlException ex)
           {
             throw new WrappedDriverException(ex);
           }
       }

     public void saveStream(OutputStream stream)
       {
         try
           {
             engine.setOutputStream(stream);
           }
         catch(SqlException ex)
           {
             throw new WrappedDriverException(ex);
           }
       }

     public void flush()
       {
         try
           {
             // Runs the engine's translate, and any SqlException it raises reaches the caller
             // wrapped.
             engine.translate();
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
             // Skips release when no engine exists.
             if(engine != null) engine.release();
           }
         catch(SqlException ex)
           {
             throw new WrappedDriverException(ex);
           }
       }

     @Override
     public void notifyIndexedAlt(String key, String datatype, int style, String value)
       {
         // Each callback below forwards its arguments in order to a differently named listener
         // method, and does nothing while no listener is set.
         if(listener != null)
           listener.logWithLevel(key, datatype, style, value);
       }

     @Override
     public void notifyTriple(String key, String datatype, String value)
       {
         if(listener != null)
           listener.logAlert(key, datatype, value);
       }

     @Override
     public void notifyEnd()
       {
         // End of events maps to the listener's flush.
         if(listener != null)
           listener.flush();
       }

     @Override
     public void notifyIndexed(String key, String datatype, int style, String value)
       {
         if(listener != null)
           listener.logDetailed(key, datatype, style, value);
       }

     @Override
     public void onMessage(int precision, String message)
       {
         if(listener != null)
           listener.logCode(precision, message);
       }

     @Override
     public void notifyStatus(String key, String value)
       {
         if(listener != null)
           listener.logPair(key, value);
       }

     @Override
     public void notifyQuad(String key, String description, String address, String context)
       {
         if(listener != null)
           listener.logQuad(key, description, address, context);
       }

     @Override
     public void notifyEventAlt(String key, String type, String value)
       {
         if(listener != null)
           listener.logTriple(key, type, value);
       }

     @Override
     public void notifyEvent(String key, String date, String description)
       {
         if(listener != null)
           listener.logMessage(key, date, description);
       }

     @Override
     public void notifyText(String text)
       {
         if(listener != null)
           listener.logText(text);
       }

     @Override
     public void notifyFull(String label, String value, String description, String context)
       {
         if(listener != null)
           listener.logFull(label, value, description, context);
       }

     @Override
     public void emitError(int position, String label, int id, String value, String rowtype, String header, String footer, int flags)
       {
         // All eight arguments pass through in their original order.
         if(listener != null)
           listener.logRecord(position, label, id, value, rowtype, header, footer, flags);
       }

  }
