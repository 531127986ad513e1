package WelveVex;

/**
 * Adds nothing to BinaryField.
 */
class BinaryFieldStub extends BinaryField {
}
