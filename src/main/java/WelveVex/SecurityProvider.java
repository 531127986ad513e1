package WelveVex;

import java.util.List;

/**
 * Holds the process-wide crypto provider that static callers swap and read, and declares the
 * lookups each provider supplies. useFips and createProvider map a numeric kind to a concrete
 * provider, and setProvider takes either a provider object or a class name. The matches methods
 * check an algorithm name against the provider's own name lists. Because the instance is static, a
 * change made by one caller reaches every other caller.
 */
abstract class SecurityProvider {
    private static SecurityProvider instance = new DefaultCryptoProvider();

    public static Object createInstance(Class cls) throws Exception {
        return cls.newInstance();
    }

    public static void useFips(boolean fips) {
        // Passing false selects kind 1, which createProvider resolves to the default provider.
        setProvider(createProvider(fips ? 2 : 1));
    }

    /**
     * Returns true only when the FIPS provider is active.
     */
    public static boolean isFipsProvider() {
        return instance instanceof FipsCryptoProvider;
    }

    /**
     * A provider object is installed as given. An empty name, or the default provider's own
     * display name compared without case, installs a new default provider. Any other string is
     * loaded reflectively, and a failure is wrapped with code 202. An argument of any other type,
     * including null, leaves the current provider unchanged.
     */
    public static void setProvider(Object provider) {
        if (provider instanceof SecurityProvider) {
            instance = (SecurityProvider) provider;
            return;
        }
        if (provider instanceof String) {
            String str = (String) provider;
            if (str != null && str.length() != 0 && !StringUtil.equalsIgnoreCaseStr(str, "/n software Default Crypto Provider")) {
                try {
                    instance = new ReflectiveProvider(str);
                } catch (Exception ex) {
                    throw new SqlException(ex, 202, "Could not set default crypto provider: " + SqlException.getMessageText(ex));
                }
            } else {
                instance = new DefaultCryptoProvider();
            }
        }
    }

    public static SecurityProvider getProvider() {
        return instance;
    }

    /**
     * Kind 2 gives the FIPS provider and kind 3 gives CryptoProvider; any other value, such as 0
     * or 1, gives the default provider.
     */
    public static SecurityProvider createProvider(int i) {
        if (2 == i) {
            return new FipsCryptoProvider();
        }
        if (3 == i) {
            return new CryptoProvider();
        }
        return new DefaultCryptoProvider();
    }

    /**
     * Scans the list in order and stops at the first name that matches without regard to case.
     */
    private boolean containsMatch(List list, String str) {
        for (int i = 0; i < list.size(); i++) {
            if (CryptoUtil2.namesEqualIgnoreCase(str, (String) list.get(i))) {
                return true;
            }
        }
        return false;
    }

    public boolean matchesAsymmetric(String str) {
        try {
            // A provider that fails to list its names counts as supporting nothing, rather than
            // passing the exception on.
            return containsMatch(getAsymmetricNames(), str);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean matchesKeyedHash(String str) {
        try {
            return containsMatch(getKeyedHashNames(), str);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean matchesSymmetric(String str) {
        try {
            return containsMatch(getSymmetricNames(), str);
        } catch (Exception e) {
            return false;
        }
    }

    public abstract String getName();

    public abstract List getAsymmetricNames() throws ProviderException;

    public abstract List getKeyedHashNames() throws ProviderException;

    public abstract List getSymmetricNames() throws ProviderException;

    public abstract SlotBase getAsymmetricAlgorithm(String str) throws ProviderException;

    public abstract AbstractDigest getHashAlgorithm(String str) throws ProviderException;

    public abstract AbstractDigest getTlsHashAlgorithm(String str) throws ProviderException;

    public abstract KeyedDigest getKeyedHashAlgorithm(String str) throws ProviderException;

    public abstract ByteSink10 getRandomNumberGenerator(String str) throws ProviderException;

    public abstract CipherAlgorithm getSymmetricAlgorithm(String str) throws ProviderException;
}
