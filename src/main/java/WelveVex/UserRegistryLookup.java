/*
 * Reads a string value from the current user's hive of the Windows registry, returning "" whenever
 * BaseControl.registryOverride is non-empty.
 */
package WelveVex;

class UserRegistryLookup
{
    public static String lookup(final String s, final String s2) {
        // -2147483647 is 0x80000001, HKEY_CURRENT_USER
        return lookupInternal(-2147483647, s, s2);
    }

    private static String lookupInternal(final int n, final String s, final String s2) {
        if (!StringUtil.isNullOrEmpty(BaseControl.registryOverride)) {
            return "";
        }
        return WindowsRegistry.readRegistryString(n, s, s2);
    }
}
