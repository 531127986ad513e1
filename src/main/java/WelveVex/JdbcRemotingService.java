/*
 * A JDBC remoting daemon that starts only after a license check with type id 15. It also supplies
 * its protocol name, command name and a ProtocolFactory as its connection handler resolver.
 */
package WelveVex;

public class JdbcRemotingService extends AbstractLogger {
   @Override
   public void connect() throws Exception {
      int[] messageId = new int[1];
      int licenseTypeId = 15;
      Class productClass = this.getClass();
      LicenseManager.checkLicenseString(licenseTypeId, productClass, version, messageId);
      String licenseData = LicenseManager.getLicenseData();
      String messages = LicenseBase.formatLicenseMessage(licenseData);
      // A positive first entry in messageId after the check marks the service connected. Otherwise
      // the formatted license message is printed only when license data is non-empty.
      if (messageId[0] > 0) {
         connected = true;
      } else if (licenseData != null && licenseData.length() > 0) {
         String product = "Example JDBC Driver For MySQL 2022";
         this.printLicenseMessage(messages, product);
      }

   }

   @Override
   protected String getProtocolName() {
      return protocol + " Remoting JDBC";
   }

   @Override
   public String getCommandName() {
      return "Example JDBC remoting daemon";
   }

   @Override
   protected ConnectionHandlerResolver createProtocol() {
      return new ProtocolFactory();
   }
}
