package WelveVex;

/**
 * Adds nothing to BinaryField.
 */
class ResultBase extends BinaryField {
}
