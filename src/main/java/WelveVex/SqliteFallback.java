package WelveVex;

/**
 * Adds nothing to OidDecoder.
 */
class SqliteFallback extends OidDecoder {}
