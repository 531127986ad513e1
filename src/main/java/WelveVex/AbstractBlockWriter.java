/*
 * Abstract SlotBase subtype whose subclasses implement openBlock to return a DsaKey.
 */
package WelveVex;

public abstract class AbstractBlockWriter extends SlotBase {

    public abstract DsaKey openBlock(boolean shouldReturnParts) throws ProviderException;

}
