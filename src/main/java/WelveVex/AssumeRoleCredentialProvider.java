/*
 * Assembles and signs an STS AssumeRole request from settings read out of the given RecordStore,
 * sends it as a GET, and hands the XML reply to a ResponseParser bound to the same store. All of
 * it happens in one pass of accept, in this order: retry options are applied, the region is
 * resolved, the query string is built, the x-amz-date header is set and the request signed, the
 * optional session token is added, and the reply is parsed for the Credentials element only.
 */
package WelveVex;

import java.util.Hashtable;

public class AssumeRoleCredentialProvider
  implements Visitable2
{
  public static final String ROLE_ARN = "RoleArn";

  @Override
  public String describe()
  {
    return "";
  }

  @Override
  public void accept(RecordStore context)
    throws DatabaseException
  {
    HttpRequest2 requester = new HttpRequest2(context.getRoot());
    RequestContext requestContext = new RequestContext(requester);
    Column3 connectionInfo = context.getSnapshot();
    StringUtils2.putOption(connectionInfo, AwsConstants.OPTION_KEY, AwsConstants.OPTION_VALUE);
    requester.applyRetryOptions(connectionInfo);
    String region;
    // When toRegionName yields nothing for the configured value, toAwsRegion converts it;
    // otherwise the configured value is used as it is.
    if (StringUtils2.isNullOrEmpty(AwsSignatureV4.toRegionName(context.readString("Region"))))
      region = AwsSignatureV4.toAwsRegion(context.readString("Region"));
    else {
      region = context.readString("Region");
    }
    String id = context.readString("AwsExternalId");
    // A configured session name goes into the URL unencoded, while the default, "Connector_" plus
    // a unique id, is URL-encoded.
    String sessionName = StringUtils2.defaultIfEmpty(context.readString("_role_session_name"), StringUtils2.urlEncode("Connector_" + StringUtils2.uniqueId(), true));

    // Duration falls back to 3600 seconds, and ExternalId, SerialNumber and TokenCode appear only
    // when set. Parameters stay in alphabetical order, as the SigV4 canonical query string
    // expects.
    String endpoint = "https://sts." + AwsSignatureV4.buildEndpoint(region) + "/?Action=AssumeRole&DurationSeconds=" + (!StringUtils2.isNullOrEmpty(context.readString("Duration")) ? StringUtils2.normalizeInteger(context.readString("Duration")) : "3600") + (!StringUtils2.isNullOrEmpty(id) ? new StringBuilder().append("&ExternalId=").append(StringUtils2.urlEncode(id, true)).toString() : "") + "&RoleArn=" + StringUtils2.urlEncode(context.readString("RoleArn"), true) + "&RoleSessionName=" + sessionName + (!StringUtils2.isNullOrEmpty(context.readString("MfaSerial")) ? new StringBuilder().append("&SerialNumber=").append(StringUtils2.urlEncode(context.readString("MfaSerial"), true)).toString() : "") + (!StringUtils2.isNullOrEmpty(context.readString("MfaToken")) ? new StringBuilder().append("&TokenCode=").append(StringUtils2.urlEncode(context.readString("MfaToken"), true)).toString() : "") + "&Version=2011-06-15";

    DateTimeValue dt = DateTimeValue.nowUtc();
    // The date header has to be in place before signing, because buildAuthorization receives the
    // current headers.
    requester.addHeader("x-amz-date", dt.format("yyyyMMdd'T'HHmmssZ"));
    requester.setAuthorization(AwsSignatureV4.buildAuthorization("sts", context.readString("AccessKey"), context.readString("SecretKey"), dt, region, "GET", endpoint, "", requester.getHeaders()));
    requester.setUrl(endpoint);

    // The session token header is added after the signature, so it is not among the headers passed
    // to buildAuthorization.
    if (!StringUtils2.isNullOrEmpty(context.readString("SecurityToken"))) {
      requester.addHeader("x-amz-security-token", context.readString("SecurityToken"));
    }
    ByteChunkHandler httpClient = new ByteChunkHandler();
    String response = httpClient.request(requestContext, "GET");

    ResponseParser resultReader = new ResponseParser(context);
    resultReader.setIncludeAttributes(false);
    resultReader.setIncludeEmpty(false);
    resultReader.addPath(new Hashtable(), "/AssumeRoleResponse/AssumeRoleResult/Credentials", true);
    resultReader.parse(response);
    resultReader.finish();
  }
}
