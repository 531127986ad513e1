/*
 * Empty subclass that inherits all behavior from FileSizeFunction2 unchanged.
 */
package WelveVex;

public class MysqlCdcDefaults extends FileSizeFunction2 {
}
