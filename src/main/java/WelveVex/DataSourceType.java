/*
 * Three named sources a data value may come from.
 */
package WelveVex;

enum DataSourceType {

    FROM_DATA,

    FROM_COLUMNS,

    FROM_SCRIPTINFO;

}
