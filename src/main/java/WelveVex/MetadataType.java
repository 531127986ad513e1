/*
 * Kinds of database metadata, from catalogs down to foreign keys.
 */
package WelveVex;

enum MetadataType
{
	Catalogs,
	Schemas,
	Tables,
	Views,
	Procedures,
	Columns,
	Indexes,
	SpParameters,
	PrimaryKeys,
    ImportedForeignKeys,
    ExportedForeignKeys,
    Root
}
