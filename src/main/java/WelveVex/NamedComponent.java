/*
 * Base for components with a fixed name and description that subclasses let take either an int or
 * a MysqlPrivilege value, each through a setter and a boolean-returning accept method.
 */
package WelveVex;

abstract class NamedComponent {
   protected final String name;
   protected final String description;

   protected NamedComponent(String name, String description) {
      this.name = name;
      this.description = description;
   }

   public String getName() {
      return this.name;
   }

   public String getDescription() {
      return this.description;
   }

   public abstract void setIntValue(int value);

   public abstract void setOption(MysqlPrivilege option);

   public abstract boolean acceptInt(int value) throws Exception;

   public abstract boolean acceptOption(MysqlPrivilege option) throws Exception;

   public abstract NamedComponent copy();

   @Override
   public Object clone() throws CloneNotSupportedException {
      // Cloning delegates to copy(), so subclasses define copying in one place.
      return this.copy();
   }
}
