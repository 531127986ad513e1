/*
 * Resolver that ignores every argument and returns one of two objects fixed per instance, so
 * callers can tell a value result from an alias result by identity.
 */
package WelveVex;

class SentinelProvider extends ReferenceCounted {
    private Object sentinelA = new Object();
    private Object sentinelB = new Object();

    public SentinelProvider() {}

    @Override
    public Object resolveValue(String name, String catalog,
                                  String variant, String dictionary) {
        return sentinelB;
    }

    @Override
    public Object resolveAlias(String name, String catalog,
                                  String variant, String dictionary) {
        return sentinelA;
    }
}
