package WelveVex;

/**
 * A component that only carries settings: config applies a "name=value" setting shared by the
 * components of the process (such as UseManagedSecurityAPI), or gives back the current value of
 * a setting named without a value.
 */
class ComponentConfig extends ConnectionBase
{
  public ComponentConfig()
  {
    super(new Object());
  }

  public String config(String configurationString) throws ErrorCodeException
  {
    return getConfigProperty(configurationString);
  }
}
