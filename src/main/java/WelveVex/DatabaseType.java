/*
 * Lists two database kinds, MySQL and TDS, as enum constants.
 */
package WelveVex;

public enum DatabaseType {
	MySQL,
	TDS
}
