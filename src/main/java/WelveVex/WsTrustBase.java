package WelveVex;

/**
 * WsTrustBase adds no members to BinaryField.
 */
class WsTrustBase extends BinaryField {}
