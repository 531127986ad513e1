/*
 * Holds constant brand, product name and version strings.
 */
package WelveVex;

public class ProductInfo {
    public static final String BRAND = "Acme";
    public static final String PRODUCT_NAME = "MySQL";
    public static final String VERSION = "22" + ".0.8462.0";
}
