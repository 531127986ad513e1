package WelveVex;

/**
 * Marker interface that combines Choice and Element.
 */
interface MetadataSource2 extends Choice, Element {
}
