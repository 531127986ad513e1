/*
 * Abstract base that hands its name, group and argument bounds to BaseFunction and keeps the
 * owning registry.
 */
package WelveVex;

abstract class AbstractNamedObject
  extends BaseFunction
{
  protected TypeRegistry parent;
  
  protected AbstractNamedObject(TypeRegistry registry, String name, int group, int minArgs, int maxArgs)
  {
    super(name, group, minArgs, maxArgs);
    this.parent = registry;
  }
}
