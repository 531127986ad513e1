package WelveVex;

/**
 * The driver a connection runs in, named as DriverConstants names its product.
 */
public class DriverInfo {
  private final String name;

  public DriverInfo(String name) {
    this.name = name;
  }

  /**
   * The product name of the driver, for example the one DriverConstants.getDriverInfo("Product")
   * gives.
   */
  public String getName() {
    return this.name;
  }
}
