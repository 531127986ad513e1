package WelveVex;

/**
 * Marker type of the OpenPGP message processor's own events (passphrase, recipient, signature and
 * error reports); it adds no members.
 */
interface PgpMessageListener
{
}
