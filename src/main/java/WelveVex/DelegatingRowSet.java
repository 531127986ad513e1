/*
 * Presents an Appender whose overridden operations all forward to the appender returned by
 * target.currentContext() at the moment of each call. Because the current context is looked up
 * anew every time, one DelegatingRowSet follows whatever context the script execution context
 * reports, and two successive calls may reach different appenders. The overridden methods neither
 * read nor write any state held by this instance other than target.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class DelegatingRowSet extends Appender
{
   /**
    * Dereferenced by every overridden method without a check, so it must be non-null before first
    * use.
    */
   private ScriptExecutionContext target = null;
   
   String separator = "_";
   
   /**
    * Captures only the execution context, not an appender, which is what lets later calls follow
    * context changes.
    */
   public DelegatingRowSet(ScriptExecutionContext target)
   {
      this.target = target;
   }

   @Override
   public void setProperty(String key, String value)
   {
      target.currentContext().setProperty(key, value);
   }

   @Override
   public void addAppender(Appender value)
   {
      target.currentContext().addAppender(value);
   }

   @Override
   public void setAttribute(String name, String value) throws DatabaseException
   {
      target.currentContext().setAttribute(name, value);
   }

   @Override
   public void removeProperty(String name) throws DatabaseException
   {
      target.currentContext().removeProperty(name);
   }

   @Override
   public void clear()
   {
      target.currentContext().clear();
   }

   /**
    * The child is fetched from the current context, so writes made through the returned object go
    * to that appender directly rather than through this forwarder.
    */
   @Override
   public Appender getChild(String name, boolean recurse) throws DatabaseException
   {
      return target.currentContext().getChild(name, recurse);
   }

   /**
    * The merge flag is passed through unchanged; how it is honoured is up to the current context's
    * appender.
    */
   @Override
   public void setChild(Appender value, boolean merge) throws DatabaseException
   {
      target.currentContext().setChild(value, merge);
   }

   @Override
   public String resolveString(String name, boolean recurse) throws DatabaseException
   {
      return target.currentContext().resolveString(name, recurse);
   }

   @Override
   public String resolveStringAt(String name, boolean defaultResolve, int limit) throws DatabaseException
   {
      return target.currentContext().resolveStringAt(name, defaultResolve, limit);
   }

   @Override
   public int indexOf(String name, boolean defaultResolve) throws DatabaseException
   {
      return target.currentContext().indexOf(name, defaultResolve);
   }

   @Override
   public Vector getAll(String name, boolean defaultResolve)
   {
      return target.currentContext().getAll(name, defaultResolve);
   }

   @Override
   public String findString(String name, boolean defaultResolve)
   {
      return target.currentContext().findString(name, defaultResolve);
   }

   /**
    * Returns the list exactly as the current context's appender hands it back; this forwarder adds
    * no copy of its own.
    */
   @Override
   public ArrayList getEntries()
   {
      return target.currentContext().getEntries();
   }

   @Override
   public String getValue(String name)
   {
      return target.currentContext().getValue(name);
   }

   @Override
   public HashMap getMap()
   {
      return target.currentContext().getMap();
   }

   @Override
   public Vector getNames(String name, boolean defaultResolve)
   {
      return target.currentContext().getNames(name, defaultResolve);
   }

   @Override
   public void addProperty(String name, String value) throws DatabaseException
   {
      target.currentContext().addProperty(name, value);
   }

   @Override
   public boolean hasProperty(String name, String value)
   {
      return target.currentContext().hasProperty(name, value);
   }

   @Override
   public void putProperty(String name, String value) throws DatabaseException
   {
      target.currentContext().putProperty(name, value);
   }

   @Override
   public void setDefault(String name, String value)
   {
      target.currentContext().setDefault(name, value);
   }

   @Override
   public void setList(String name, Vector value)
   {
      target.currentContext().setList(name, value);
   }

   @Override
   public void setEntries(ArrayList value)
   {
      target.currentContext().setEntries(value);
   }
   
   
}
