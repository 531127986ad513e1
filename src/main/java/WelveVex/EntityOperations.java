package WelveVex;

/**
 * Marks a file publisher of this kind; all of its behaviour comes from AbstractFilePublisher.
 */
interface EntityOperations
{
}
