/*
 * Mutable holder whose schema and table start empty and references start null.
 */
package WelveVex;

class ImportSpec {
    String schema = "";
    String table = "";
    EncryptedKeyInfo schemaRef = null;
    PrivateKeyInfoDecoder tableRef = null;
}
