/*
 * Abstract registry of groups and named items whose storage subclasses provide. The four concrete
 * setters look up a group or item by name and apply a privilege, value or option to it. A name
 * that is not found is silently ignored. The private lock covers only these lookup-and-update
 * pairs; the abstract methods are not synchronized here.
 */
package WelveVex;

public abstract class KeyValueStore2
{
   /**
    * Shared by all four setters, so a lookup and its update are never interleaved with another
    * setter's.
    */
   private final Object lock = new Object();


   public abstract void addGroup(HostedDatabase group);


   public abstract String[] listGroupNames();

   
   public abstract void removeGroup(String groupId);
   
   
   public abstract HostedDatabase getGroup(String groupId);
   
   
   public abstract String[] listNames() throws Exception;


   public abstract void addItem(NamedComponent component);


   public abstract NamedComponent getItem(String name);


   public abstract void removeItem(String name);


   public void setGroupValue(String library, String property, int newValue) throws Exception
   {
      synchronized (lock)
      {
         HostedDatabase group = getGroup(library);
         // Unknown library names return quietly instead of throwing.
         if (null == group)
            return;
         group.grantPrivilegeMask(property, newValue);
      }
   }


   public void setGroupOption(String library, String property, MysqlPrivilege option) throws Exception
   {
      synchronized (lock)
      {
         HostedDatabase group = getGroup(library);
         if (null == group)
            return;
         group.grantPrivilege(property, option);
      }
   }


   public void setComponentValue(String property, int newValue) throws Exception
   {
      synchronized (lock)
      {
         NamedComponent namedComponent = getItem(property);
         if (null == namedComponent)
            return;
         namedComponent.setIntValue(newValue);
      }
   }


   public void setComponentOption(String property, MysqlPrivilege newValue)
   {
      synchronized (lock)
      {
         NamedComponent namedComponent = getItem(property);
         if (null == namedComponent)
            return;
         namedComponent.setOption(newValue);
      }
   }

}
