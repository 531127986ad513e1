package WelveVex;

/**
 * Answers a key's request for its passphrase: handle gets the user id and key id of the key and
 * puts the passphrase into passphrase[0], which holds the stored one on entry. PgpKey asks it
 * when it writes a secret key; the PGP components (AbstractPgpComponent) and the key editor answer.
 */
interface PassphraseProvider {
	void handle(String userId, String keyId, String[] passphrase);
}
