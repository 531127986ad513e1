package WelveVex;

/**
 * Adds no members to BinaryField.
 */
class RnaAdapter extends BinaryField
{
}
