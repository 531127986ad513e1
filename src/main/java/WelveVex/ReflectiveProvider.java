/*
 * Security provider that creates an object from a named class and forwards each lookup to that
 * object's public methods by reflection. The list getters call no-argument methods. The algorithm
 * getters call a method taking one String key and cast its result to the expected type. Every
 * failure reaches the caller as ProviderException.
 */
package WelveVex;

import java.lang.reflect.Method;
import java.util.List;

class ReflectiveProvider extends SecurityProvider {
  private String providerName = "";
  private Object provider = null;

  private static Object invokeMethod(Object target, String name, Object[] args)
    throws ProviderException {
    try {
      // Parameter types come from the runtime classes of the arguments, so getMethod finds only a
      // public method declared with exactly those types.
      Class[] parameterTypes = new Class[0];
      if (args != null) {
        parameterTypes = new Class[args.length];
        for (int i = 0; i < args.length; ++i)
          parameterTypes[i] = args[i].getClass();
      }
      Method method = target.getClass().getMethod(name, parameterTypes);
      return method.invoke(target, args);
    } catch (Exception ex) {
      throw new ProviderException("Could not call method \"" + name + '"' + ": method does not exist.");
    }
  }

  private static Object createInstance(Object target, String methodName, String param, String kind)
    throws ProviderException {
    try {
      return invokeMethod(target, methodName, new Object[] { param });
    } catch (Exception ex) {
      // Adds the kind and key to the message, so a caller sees which lookup failed.
      throw new ProviderException("Could not create instance of " + kind + " \"" + param + '"' + ": " + ApiException.getMessageText(ex));
    }
  }

  public ReflectiveProvider(String _providerName) throws Exception {
    provider = createInstance(Class.forName(_providerName));
    providerName = _providerName;
  }
  @Override
  public String getName() {
    return providerName;
  }

  @Override
  public List getAsymmetricNames() throws ProviderException {
    return ((List)invokeMethod(provider, "getAsymmetricAlgorithms", null));
  }

  @Override
  public List getKeyedHashNames() throws ProviderException {
    return ((List)invokeMethod(provider, "getKeyedHashAlgorithms", null));
  }

  @Override
  public List getSymmetricNames() throws ProviderException {
    return ((List)invokeMethod(provider, "getSymmetricAlgorithms", null));
  }
  @Override
  public SlotBase getAsymmetricAlgorithm(String key) throws ProviderException {
    return ((SlotBase)createInstance(provider, "getAsymmetricAlgorithm", key, "symmetric algorithm"));
  }

  @Override
  public AbstractDigest getHashAlgorithm(String key) throws ProviderException {
    return ((AbstractDigest)createInstance(provider, "getHashAlgorithm", key, "hash algorithm"));
  }
  @Override
  public AbstractDigest getTlsHashAlgorithm(String key) throws ProviderException {
    // A failure here is discarded and getHashAlgorithm is tried with the same key; its error is
    // the one the caller receives.
    try {
      return ((AbstractDigest)createInstance(provider, "getHashAlgorithm", key, "tls hash algorithm"));
    } catch (ProviderException e) {
    }
    return getHashAlgorithm(key);
  }
  @Override
  public KeyedDigest getKeyedHashAlgorithm(String key) throws ProviderException {
    return ((KeyedDigest)createInstance(provider, "getKeyedHashAlgorithm", key, "keyed hash algorithm"));
  }
  @Override
  public ByteSink10 getRandomNumberGenerator(String key) throws ProviderException {
    return ((ByteSink10)createInstance(provider, "getRandomNumberGenerator", key, "random number generator"));
  }

  @Override
  public CipherAlgorithm getSymmetricAlgorithm(String key) throws ProviderException {
    return ((CipherAlgorithm)createInstance(provider, "getSymmetricAlgorithm", key, "symmetric algorithm"));
  }
}
