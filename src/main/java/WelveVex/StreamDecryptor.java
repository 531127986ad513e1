package WelveVex;

/**
 * Receives the content bytes of an encrypted or signed CMS structure as the parser reads them.
 */
interface StreamDecryptor
{
	void write(byte[] data, int offset, int length);
}
