/*
 * A feature check that reports every feature as unsupported.
 */
package WelveVex;

class DefaultFeatureChecker extends AbstractOptions
{
    public boolean isSupported(String feature)
    {
        return false;
    }
}
