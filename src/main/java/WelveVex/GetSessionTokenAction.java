/*
 * Requests temporary session credentials from the STS GetSessionToken endpoint and feeds the
 * Credentials element of the reply to a parser that writes records into the record store. accept
 * reads region, duration, MFA values and keys from the store, then builds, signs and sends one GET
 * request.
 */
package WelveVex;

import java.util.Hashtable;

public class GetSessionTokenAction implements Visitable2 {
  @Override
  public String describe() {
    return "";
  }

  @Override
  public void accept(RecordStore sc) throws DatabaseException {
    HttpRequest2 r = new HttpRequest2(sc.getRoot());
    RequestContext context = new RequestContext(r);
    MetadataTable rh = sc.getSnapshot();
    StringUtil2.applyDefault(rh, AwsConstants.OPTION_KEY, AwsConstants.OPTION_VALUE);
    r.applyRetryOptions(rh);
    String region;
    // When toRegionName gives nothing for the Region input, the input is mapped through
    // toAwsRegion; otherwise it is used as given.
    if (StringUtil2.isNullOrEmpty(AwsSignatureV4.toRegionName(sc.readString("Region")))) {
      region = AwsSignatureV4.toAwsRegion(sc.readString("Region"));
    } else {
      region = sc.readString("Region");
    }
    // DurationSeconds defaults to 3600 when Duration is empty; the MFA serial and token are added,
    // URL-encoded, only when each is given.
    String endpoint = "https://sts." + AwsSignatureV4.buildEndpoint(region) + "/?Action=GetSessionToken&DurationSeconds="
        + ((!StringUtil2.isNullOrEmpty(sc.readString("Duration")))?StringUtil2.normalize(sc.readString("Duration")):"3600")
        + ((!StringUtil2.isNullOrEmpty(sc.readString("MfaSerial")))?"&SerialNumber=" + StringUtil2.urlEncode(sc.readString("MfaSerial"), true):"")
        + ((!StringUtil2.isNullOrEmpty(sc.readString("MfaToken")))?"&TokenCode=" + StringUtil2.urlEncode(sc.readString("MfaToken"), true):"")
        + "&Version=2011-06-15";
    DateTimeValue dt = DateTimeValue.now();
    // The date header is set before buildAuthorization, which receives the request's headers, so
    // it is part of what gets signed.
    r.addHeader("x-amz-date", dt.format("yyyyMMdd'T'HHmmssZ"));
    r.setAuthorization(
        AwsSignatureV4.buildAuthorization(
            "sts",
            sc.readString("AccessKey"),
            sc.readString("SecretKey"),
            dt,
            region,
            "GET",
            endpoint,
            "",
            r.getHeaders()));
    r.setUrl(endpoint);
    ByteChunkHandler client = new ByteChunkHandler();
    String response = client.request(context, "GET");
    ResponseParser po = new ResponseParser(sc);
    po.setIncludeAttributes(false);
    po.setIncludeEmpty(false);
    po.addPath(new Hashtable(), "/GetSessionTokenResponse/GetSessionTokenResult/Credentials", true);
    po.parse(response);
    po.finish();
  }
}
