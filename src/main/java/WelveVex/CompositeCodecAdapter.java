/*
 * Adds no members; it exposes CompositeCodec4 unchanged under this package-private name.
 */
package WelveVex;

class CompositeCodecAdapter extends CompositeCodec4 {}
