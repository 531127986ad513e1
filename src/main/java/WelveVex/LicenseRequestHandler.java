/*
 * Reads Name, Email, ProductKey and FileLocation from a RecordStore and checks them. It builds a
 * license-server query and fetches it through a BaseHandler. It accepts the response only if it
 * begins with "REGEDIT4", and stores it as "<productNamespace>.lic" inside the given directory. A
 * blank product key switches to a trial request, which needs Name and Email and sends a different
 * set of query parameters.
 */
package WelveVex;

final class LicenseRequestHandler implements Visitable2 {
   @Override
   public String describe() {
      return null;
   }

   @Override
   public void accept(RecordStore context) throws DatabaseException {
      String name = context.readString("Name");
      String email = context.readString("Email");
      String productKey = context.readString("ProductKey");
      String fileLocation = context.readString("FileLocation");
      // without a product key a trial license is requested
      boolean trial = StringUtil2.isNullOrBlank(productKey);
      if (trial) {
         // Name and Email are required only in trial mode; with a product key either may be blank
         // and is then appended as it stands.
         if (StringUtil2.isNullOrBlank(name)) {
            throw Messages3.createError("", "The 'Name' is required.", new Object[0]);
         }

         if (StringUtil2.isNullOrBlank(email)) {
            throw Messages3.createError("", "The 'Email' is required.", new Object[0]);
         }
      }

      // The location checks run in order (blank, then not existing, then not a directory), so each
      // failure gets its own message and later checks can assume the earlier ones passed.
      if (StringUtil2.isNullOrBlank(fileLocation)) {
         throw Messages3.createError("", "The 'FileLocation' is required.", new Object[0]);
      } else if (!StringUtil2.pathExists(fileLocation)) {
         throw Messages3.createError("", "The location doesn't exist. '{0}'", new Object[]{fileLocation});
      } else if (!StringUtil2.isDirectory(fileLocation)) {
         throw Messages3.createError("", "The FileLocation should be a directory name.", new Object[0]);
      } else {
         String productCode = DriverConstants.productCode;
         String buildId = DriverConstants.buildId;
         String productNamespace = DriverConstants.productNamespace;
         String lang = DriverConstants.getDriverInfo("Lang");
         // A blank language, or "en" in any letter case, uses the base host; any other value
         // becomes a path segment, so "de" gives the base host followed by "/de".
         String host = StringUtil2.isNullOrBlank(lang) || StringUtil2.equalsIgnoreCase("en", lang) ? "lic.vendor.example" : "lic.vendor.example/" + lang;
         String licenseKind = trial ? "trial license" : "license";
         String nodeId = SystemInfo.getNodeId();
         StringBuilder url = new StringBuilder();
         // Values are concatenated as they stand, and the name is sent twice, as both uid and
         // name.
         url.append("https://").append(host).append("/lic/").append("?prod=").append(productCode).append("&nodeid=").append(nodeId).append("&bld=").append(buildId).append("&uid=").append(name).append("&name=").append(name).append("&email=").append(email).append("&canemail=").append("0").append("&c=").append("1").append("&setup=").append("true");
         // Trial requests add only the trial action and expiry flag; full requests carry the
         // product key as sno together with a different action.
         if (trial) {
            url.append("&a=").append("itrial");
            url.append("&exp=").append("0");
         } else {
            url.append("&sno=").append(productKey);
            url.append("&rtk=").append("true");
            url.append("&a=").append("xset");
         }

         BaseHandler handler = new BaseHandler(null, this);

         // Any exception while configuring the handler or setting the URL is reported as a
         // download failure, with the cause passed as an extra argument after the message
         // parameters.
         try {
            handler.option("EncodeURL=true");
            handler.setRetryCount(1);
            handler.setHeaderRaw("x-skip-download: true");
            handler.setSkipDownload(true);
            handler.setUrl(url.toString());
         } catch (Exception e) {
            throw Messages3.createError("", "Unable to download {0} file: {1}", new Object[]{licenseKind, StringUtil2.getExceptionMessage(e), e});
         }

         String licenseData = StringUtil2.toText(handler.getBody());
         // The whole response body is placed in the error message when it lacks the expected
         // prefix, so a server error page is shown to the caller.
         if (!licenseData.startsWith("REGEDIT4")) {
            throw Messages3.createError("", "Invalid {0} data: {1}", new Object[]{licenseKind, licenseData});
         } else {
            // The license file name comes from the product namespace, not from user input, so
            // repeated requests target the same path in that directory.
            String licensePath = StringUtil2.joinPath(fileLocation, productNamespace + ".lic");

            try {
               ProtectedFiles.writeTextFileAppendForSettings(FileUtilEncryptor.DEFAULT, licenseData, licensePath, 2, false);
            } catch (Exception e) {
               throw Messages3.createError("", "Unable to write {0} file: {1}", new Object[]{licenseKind, StringUtil2.getExceptionMessage(e), e});
            }
         }
      }
   }
}
