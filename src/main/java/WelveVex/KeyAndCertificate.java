package WelveVex;

/**
 * A private key read together with its certificate (as from a PEM text holding both); the
 * certificate is null when the text held only the key.
 */
class KeyAndCertificate
{
	public EncodedKeyHolder certificate = null;
	public KeyMaterial key = new KeyMaterial();
}
