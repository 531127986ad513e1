package WelveVex;

public abstract class KeyValueStore2
{
   private final Object lock = new Object();


   public abstract void setGroup(ColumnInfo3 group);


   public abstract String[] getGroupNames();

   
   public abstract void resetGroup(String groupId);
   
   
   public abstract ColumnInfo3 getGroup(String groupId);
   
   
   public abstract String[] getPropertyNames() throws Exception;


   public abstract void setComponent(NamedComponent component);


   public abstract NamedComponent getComponent(String name);


   public abstract void removeComponent(String name);


   public void setGroupValue(String library, String property, int newValue) throws Exception
   {
      synchronized (lock)
      {
         ColumnInfo3 group = getGroup(library);
         if (null == group)
            return;
         group.setValue(property, newValue);
      }
   }


   public void setGroupOption(String library, String property, MysqlPrivilege option) throws Exception
   {
      synchronized (lock)
      {
         ColumnInfo3 group = getGroup(library);
         if (null == group)
            return;
         group.setOption(property, option);
      }
   }


   public void setComponentValue(String property, int newValue) throws Exception
   {
      synchronized (lock)
      {
         NamedComponent namedComponent = getComponent(property);
         if (null == namedComponent)
            return;
         namedComponent.setIntValue(newValue);
      }
   }


   public void setComponentOption(String property, MysqlPrivilege newValue)
   {
      synchronized (lock)
      {
         NamedComponent namedComponent = getComponent(property);
         if (null == namedComponent)
            return;
         namedComponent.setOption(newValue);
      }
   }

}
