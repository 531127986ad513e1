/*
 * Adds no members; all behaviour is inherited from LocalDataAccessBase.
 */
package WelveVex;

public class BasicMysqlMetaData extends LocalDataAccessBase {
}
