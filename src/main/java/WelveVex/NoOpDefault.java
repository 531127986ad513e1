package WelveVex;

/**
 * Takes all behaviour from Asn1Attribute unchanged.
 */
class NoOpDefault extends Asn1Attribute {}
