package WelveVex;

/**
 * Marker interface that combines RowValue and TableSource2.
 */
interface MetadataSource2 extends RowValue, TableSource2 {
}
