/*
 * Checks whether a user's realm uses federated sign-in and obtains a token from that realm's
 * WS-Trust service. authenticateFederated posts the login to a realm lookup service and reads the
 * reply through ConnectionPropertiesWrapper paths. For a federated realm it fetches the metadata
 * document from MEXURL, picks the SOAP action with findSoapAction, and stores the STS URL, action
 * and issuer under wstrust_stsurl, wstrust_action and wstrust_issuer. requestToken reads those
 * same keys and fills one of two SOAP templates chosen by the action. It posts the envelope, turns
 * any SOAP fault into a DatabaseException and extracts the assertion. Every HTTP call goes through
 * postWithRetry.
 */
package WelveVex;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class WsTrustClient {
  public static final String STSURL_KEY = "wstrust_stsurl";
  public static final String ACTION_KEY = "wstrust_action";
  public static final String ISSUER_KEY = "wstrust_issuer";
  /**
   * Pattern handed to DateTimeValue.format; the 200512 template appends the Z suffix itself.
   */
  private static String TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.fff";
  private static final String REALM_LOOKUP_URL =
      "https://login.microsoftonline.com/GetUserRealm.srf";
  /**
   * Positional placeholders: %1$s user name, %2$s password, %3$s issuer used as the AppliesTo
   * address, %4$s STS URL used as the To header.
   */
  private static String RST_2005_TEMPLATE = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\" xmlns:u=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\">"
      + "  <s:Header>"
      + "    <a:Action s:mustUnderstand=\"1\">http://schemas.xmlsoap.org/ws/2005/02/trust/RST/Issue</a:Action>"
      + "    <a:ReplyTo>"
      + "      <a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address>"
      + "    </a:ReplyTo>"
      + "    <a:To s:mustUnderstand=\"1\">%4$s</a:To>"
      + "    <o:Security s:mustUnderstand=\"1\" xmlns:o=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">"
      + "      <o:UsernameToken>"
      + "        <o:Username>%1$s</o:Username>"
      + "        <o:Password>%2$s</o:Password>"
      + "      </o:UsernameToken>"
      + "    </o:Security>"
      + "  </s:Header>"
      + "  <s:Body>"
      + "    <t:RequestSecurityToken xmlns:t=\"http://schemas.xmlsoap.org/ws/2005/02/trust\">"
      + "      <wsp:AppliesTo xmlns:wsp=\"http://schemas.xmlsoap.org/ws/2004/09/policy\">"
      + "        <a:EndpointReference>"
      + "          <a:Address>%3$s</a:Address>"
      + "        </a:EndpointReference>"
      + "      </wsp:AppliesTo>"
      + "      <t:KeyType>http://schemas.xmlsoap.org/ws/2005/05/identity/NoProofKey</t:KeyType>"
      + "      <t:RequestType>http://schemas.xmlsoap.org/ws/2005/02/trust/Issue</t:RequestType>"
      + "      <t:TokenType>urn:oasis:names:tc:SAML:1.0:assertion</t:TokenType>"
      + "    </t:RequestSecurityToken>" + "  </s:Body></s:Envelope>";
  /**
   * Placeholders: %1$s and %2$s are the created and expiry times, %3$s and %4$s the user name and
   * password, %5$s the message id. %6$s is the AppliesTo address, %7$s the STS URL and %8$s extra
   * text after RequestType.
   */
  private static String RST_2005_12_TEMPLATE = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\"\n"
      + "    xmlns:a=\"http://www.w3.org/2005/08/addressing\"\n"
      + "    xmlns:u=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\">\n"
      + "  <s:Header>\n"
      + "    <a:Action s:mustUnderstand=\"1\">http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Issue</a:Action>\n"
      + "    <a:MessageID>urn:uuid:%5$s</a:MessageID>\n"
      + "    <a:ReplyTo>\n"
      + "      <a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address>\n"
      + "    </a:ReplyTo>\n"
      + "    <a:To s:mustUnderstand=\"1\">%7$s</a:To>\n"
      + "    <o:Security s:mustUnderstand=\"1\"\n"
      + "        xmlns:o=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">\n"
      + "      <u:Timestamp u:Id=\"_0\">\n"
      + "        <u:Created>%1$sZ</u:Created>\n"
      + "        <u:Expires>%2$sZ</u:Expires>\n"
      + "      </u:Timestamp>\n"
      + "      <o:UsernameToken u:Id=\"uuid-14bed392-2320-44ae-859d-fa4ec83df57a-1\">\n"
      + "        <o:Username>%3$s</o:Username>\n"
      + "        <o:Password\n"
      + "            Type=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText\">%4$s</o:Password>\n"
      + "      </o:UsernameToken>\n" + "    </o:Security>\n" + "  </s:Header>\n" + "  <s:Body>\n"
      + "    <t:RequestSecurityToken xmlns:t=\"http://docs.oasis-open.org/ws-sx/ws-trust/200512\">\n"
      + "      <t:RequestType>http://docs.oasis-open.org/ws-sx/ws-trust/200512/Issue</t:RequestType>%8$s\n"
      + "      <wsp:AppliesTo xmlns:wsp=\"http://schemas.xmlsoap.org/ws/2004/09/policy\">\n"
      + "        <a:EndpointReference>\n" + "          <a:Address>%6$s</a:Address>\n"
      + "        </a:EndpointReference>\n" + "      </wsp:AppliesTo>\n"
      + "    </t:RequestSecurityToken>\n" + "  </s:Body>\n" + "</s:Envelope>";


  /**
   * Returns true only when the lookup reports Success, NameSpaceType is Federated and
   * IsFederatedNS reads as true; only then are the STS URL, action and issuer written into
   * destProps. Every other outcome returns false and leaves destProps untouched.
   */
  public static boolean authenticateFederated(MetadataTable requestProps,
      MetadataTable destProps, ConnectionProperties connectionProperties)
      throws DatabaseException {
    String username = requestProps.getRaw("user");
    StringBuilder queryBody = new StringBuilder();
    // The user name is URL-encoded as UTF-8; for a null user the ternary yields a null String,
    // which StringBuilder appends as the text null.
    queryBody.append("login=")
        .append(username == null ? null : URLEncoder.encode(username, StandardCharsets.UTF_8))
        .append("&xml=1");
    HttpRequest2 httpRequest = new HttpRequest2(requestProps);
    httpRequest.setUrl(REALM_LOOKUP_URL);
    httpRequest.setCharset("utf-8");
    httpRequest.setContentType("application/x-www-form-urlencoded");
    RequestContext stubMit = new RequestContext(httpRequest, false);
    stubMit.setRequestBody(queryBody.toString());
    // This call is outside the try, so its DatabaseException reaches the caller unwrapped.
    String soapBody = postWithRetry("POST", stubMit, connectionProperties);
    try {
      ConnectionPropertiesWrapper soapWrapper = new ConnectionPropertiesWrapper();
      soapWrapper.appendText(soapBody);
      String realmInfo;
      String nameSpaceType;
      soapWrapper.setLabel("/RealmInfo");
      int elCt = soapWrapper.getColumnCount();
      boolean succSt = false;
      // Success is found by scanning the named values of /RealmInfo for one called Success whose
      // value reads as true; if it is missing or false, the method returns false.
      for (int elNum = 0; elNum < elCt; ++elNum) {
        if (StringUtils2.textEquals(soapWrapper.getColumnName(elNum), "Success")
            && StringUtils2.toBoolean(soapWrapper.getColumnSize(elNum), false)) {
          succSt = true;
          break;
        }
      }
      if (!succSt) {
        return false;
      }
      soapWrapper.setLabel("/RealmInfo/NameSpaceType");
      nameSpaceType = soapWrapper.getHostName();
      if (!StringUtils2.textEquals(nameSpaceType, "Federated")) {
        return false;
      }
      soapWrapper.setLabel("/RealmInfo/IsFederatedNS");
      realmInfo = soapWrapper.getHostName();
      boolean fedNs = StringUtils2.toBoolean(realmInfo, false);
      if (fedNs && StringUtils2.textEquals(nameSpaceType, "Federated")) {
        soapWrapper.setLabel("/RealmInfo/STSAuthURL");
        String stsUrl = soapWrapper.getHostName();
        soapWrapper.setLabel("/RealmInfo/MEXURL");
        String mexUrl = soapWrapper.getHostName();
        // The metadata document is fetched with GET and searched for the action of the binding
        // whose port address equals the STS URL.
        String soapResponse = fetchWsdl(mexUrl, requestProps, connectionProperties);
        String action = findSoapAction(stsUrl, soapResponse);
        soapWrapper.setLabel("/RealmInfo/CloudInstanceIssuerUri");
        String issuer = soapWrapper.getHostName();
        destProps.setRaw("wstrust_stsurl", stsUrl);
        destProps.setRaw("wstrust_action", action);
        destProps.setRaw("wstrust_issuer", issuer);
        return true;
      }
      return false;
    } catch (Exception ex) {
      throw new DatabaseException("WSTrust", StringUtils2.exceptionMessage(
          ex), ex);
    }
  }

  /**
   * Expects requestProps to hold the three wstrust_ entries that authenticateFederated writes, and
   * destProps the user and password placed in the envelope. An action other than the two supported
   * ones produces no body and is reported as an unknown action.
   */
  public static String requestToken(MetadataTable requestProps,
      MetadataTable destProps, ConnectionProperties connectionProperties)
      throws DatabaseException {
    String stsUrl = requestProps.getRaw("wstrust_stsurl");
    String action = requestProps.getRaw("wstrust_action");
    String requestBody = buildRequestBody(requestProps, destProps);
    if (StringUtils2.isNullOrEmpty(requestBody)) {
      throw new DatabaseException("WSTrustAuth", StringUtils2.formatMessage(
          "Unknown ws-trust action '{0}'",
          new String[] {
              action
          }
      ));
    }
    String assertion = sendTokenRequest(stsUrl, action, requestBody, destProps,
        connectionProperties);
    return assertion;
  }

  /**
   * The password element is marked as sensitive on the request. A fault in the reply is thrown
   * before any assertion is read. The assertion path depends on the WS-Trust version: the 200512
   * response nests it inside RequestSecurityTokenResponseCollection.
   */
  private static String sendTokenRequest(String stsUrl, String action,
      String requestBody, MetadataTable destProps,
      ConnectionProperties connectionProperties)
      throws DatabaseException {
    HttpRequest2 httpRequest = new HttpRequest2(destProps);
    httpRequest.setUrl(stsUrl);
    httpRequest.setCharset("utf-8");
    httpRequest.setContentType("application/soap+xml");
    httpRequest.setEncodingSensitivePostData(true);
    httpRequest.setSensitiveUrlParams("o:Password");
    RequestContext stubMit = new RequestContext(httpRequest, false);
    stubMit.setRequestBody(requestBody);
    String soapBody = postWithRetry("POST", stubMit, connectionProperties);
    DatabaseException dbex = parseFault(soapBody);
    if (dbex != null) throw dbex;
    if (action.equals("http://schemas.xmlsoap.org/ws/2005/02/trust/RST/Issue")) {
      ConnectionPropertiesWrapper wrapper = new ConnectionPropertiesWrapper();
      wrapper.appendText(soapBody);
      wrapper.setLabel("/Envelope/Body/RequestSecurityTokenResponse/RequestedSecurityToken/Assertion");
      return wrapper.getVersion();
    }
    if (action.equals("http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Issue")) {
      ConnectionPropertiesWrapper wrapper = new ConnectionPropertiesWrapper();
      wrapper.appendText(soapBody);
      wrapper.setLabel("/Envelope/Body/RequestSecurityTokenResponseCollection/RequestSecurityTokenResponse/RequestedSecurityToken/Assertion");
      return wrapper.getVersion();
    }
    return null;
  }

  /**
   * Retrieves the metadata document with GET, using the request settings taken from requestProps.
   */
  private static String fetchWsdl(String mexUrl, MetadataTable requestProps,
      ConnectionProperties connectionProperties)
      throws DatabaseException {
    HttpRequest2 httpRequest = new HttpRequest2(requestProps);
    httpRequest.setUrl(mexUrl);
    httpRequest.setCharset("utf-8");
    RequestContext stubMit = new RequestContext(httpRequest, false);
    return postWithRetry("GET", stubMit, connectionProperties);
  }

  // Looks up the port whose address matches the given location, then returns
  // the soapAction of the binding carrying that port's name.
  private static String findSoapAction(String wsBindingName, String soapBody)
      throws DatabaseException {
    ConnectionPropertiesWrapper wrapper = new ConnectionPropertiesWrapper();
    wrapper.appendText(soapBody);
    wrapper.setLabel("/definitions");
    String elName;
    String elVal;
    // These counts bound the indexed paths built in the two loops below.
    int bindCtr = 0;
    int portCtr = 0;
    int elCt = wrapper.getParamCount();
    // Counts the binding children of /definitions by local name, ignoring any namespace prefix.
    for (int nodeNum = 0; nodeNum < elCt; ++nodeNum) {
      elName = wrapper.getParamName(nodeNum);
      elName = stripNamespacePrefix(elName);
      if (!StringUtils2.textEquals(elName, "binding")) continue;
      ++bindCtr;
    }
    wrapper.setLabel("/definitions/service");
    elCt = wrapper.getParamCount();
    for (int nodeNum = 0; nodeNum < elCt; ++nodeNum) {
      elName = wrapper.getParamName(nodeNum);
      elName = stripNamespacePrefix(elName);
      if (!StringUtils2.textEquals(elName, "port")) continue;
      ++portCtr;
    }
    String endpointAddr = "";
    // Indexed paths are 1-based and the first element is addressed without an index, so port
    // number 0 maps to port and 1 maps to port[2].
    for (int portNum = 0; portNum < portCtr; ++portNum) {
      StringBuilder soapActAddr = new StringBuilder();
      if (portNum == 0) {
        wrapper.setLabel(soapActAddr.append("/definitions/service/port").toString());
      } else {
        wrapper.setLabel(soapActAddr.append("/definitions/service/port[").append(portNum + 1).append("]").toString());
      }
      // endpointAddr keeps the name of the last port read: the matching port when one is found,
      // otherwise the last port in the service.
      endpointAddr = findElementText(wrapper, "name");
      // Appending to the same builder turns the path into .../port[n]/address.
      wrapper.setLabel(soapActAddr.append("/address").toString());
      elVal = findElementText(wrapper, "location");
      if (!elVal.equals(wsBindingName)) continue;
      break;
    }
    String soapAction = "";
    // Without a break, when several bindings carry that name the soapAction of the last one wins;
    // with none the result stays empty.
    for (int bindNum = 0; bindNum < bindCtr; ++bindNum) {
      StringBuilder soapActAddr = new StringBuilder();
      if (bindNum == 0) {
        wrapper.setLabel(soapActAddr.append("/definitions/binding").toString());
      } else {
        wrapper.setLabel(soapActAddr.append("/definitions/binding[").append(bindNum + 1).append("]").toString());
      }
      String bindName = findElementText(wrapper, "name");
      if (!endpointAddr.equals(bindName)) continue;
      // Appending to the binding path reads the soapAction of its first operation/operation
      // element.
      wrapper.setLabel(soapActAddr.append("/operation/operation").toString());
      soapAction = findElementText(wrapper, "soapAction");
    }
    return soapAction;
  }

  /**
   * Returns the current time and the time five minutes later, used as Created and Expires in the
   * 200512 envelope's timestamp.
   */
  private static String[] currentTimestamps() {
    String[] timestamps = new String[2];
    DateTimeValue dateTimeValue = DateTimeValue.now();
    timestamps[0] = dateTimeValue.format(TIMESTAMP_FORMAT, true);
    dateTimeValue.addMinutes(5);
    timestamps[1] = dateTimeValue.format(TIMESTAMP_FORMAT, true);
    return timestamps;
  }

  /**
   * User name and password are XML-escaped before insertion; issuer and STS URL are inserted as
   * stored. Returns null for any action other than the two supported ones.
   */
  private static String buildRequestBody(MetadataTable requestProps,
      MetadataTable destProps)
      throws DatabaseException {
    String action = requestProps.getRaw("wstrust_action");
    String issuer = requestProps.getRaw("wstrust_issuer");
    String stsUrl = requestProps.getRaw("wstrust_stsurl");
    String username = StringUtils2.xmlEscape(destProps.getRaw("user"));
    String password = StringUtils2.xmlEscape(destProps.getRaw("password"));
    if (StringUtils2.textEquals(action, "http://schemas.xmlsoap.org/ws/2005/02/trust/RST/Issue")) {
      String requestBody = String.format(RST_2005_TEMPLATE, username, password, issuer,
          stsUrl);
      return requestBody;
    }
    if (StringUtils2.textEquals(action, "http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Issue")) {
      // Each call gets fresh timestamps and a random UUID as message id; %8$s is filled with an
      // empty string.
      String[] timestamps = currentTimestamps();
      String requestBody = String.format(RST_2005_12_TEMPLATE,
          timestamps[0], timestamps[1], username, password,
          UUID.randomUUID().toString(), issuer, stsUrl, "");
      return requestBody;
    }
    return null;
  }

  private static String stripNamespacePrefix(String qname) {
    // 58 is the code of ':'; wsdl:binding becomes binding, and a name without a colon is returned
    // unchanged.
    int elOfPref = qname.indexOf(58);
    if (elOfPref > -1) {
      qname = qname.substring(elOfPref + 1);
    }
    return qname;
  }

  /**
   * Returns the value of the first entry of the current node called name, or an empty string when
   * none matches, so callers can call equals on it without a null check.
   */
  private static String findElementText(ConnectionPropertiesWrapper wrapper,
      String name)
      throws DatabaseException {
    String elVal = "";
    int elCt = wrapper.getColumnCount();
    for (int elNum = 0; elNum < elCt; ++elNum) {
      String elName = wrapper.getColumnName(elNum);
      if (!StringUtils2.textEquals(elName, name)) continue;
      elVal = wrapper.getColumnSize(elNum);
      break;
    }
    return elVal;
  }

  /**
   * Sends the request and retries only failures whose cause chain holds an ErrorInfo, using a new
   * ByteChunkHandler for each attempt. With maxRetries 3 and only retryable failures, attempts 1
   * to 3 each wait and retry, and a failure on attempt 4 is thrown, so at most four requests go
   * out. Failures without an ErrorInfo are thrown at once, wrapped as a WSTrust DatabaseException.
   */
  private static String postWithRetry(String method, RequestContext httpRequest,
      ConnectionProperties connectionProperties)
      throws DatabaseException {
    int waitTime = RetryingExecutor.getRetryWaitTime(connectionProperties);
    int maxRetries = RetryingExecutor.getMaxRetries(connectionProperties);
    int executeAttempts = 0;
    String soapResponse = null;
    Exception exception = null;
    ErrorInfo ae = null;
    ByteChunkHandler client = null;
    while (true) {
      try {
        ++executeAttempts;
        client = new ByteChunkHandler();
        soapResponse = client.request(httpRequest, method);
        exception = null;
      } catch (Exception ex) {
        if (executeAttempts > maxRetries) {
          exception = ex;
        } else {
          // Only failures carrying a retry cause are retried, after the wait time.
          ae = findRetryCause(ex);
          if (ae != null) {
            // A positive value from the cause replaces the wait time, and the new value stays in
            // effect for later retries.
            if (ae.getColumn() > 0) {
              waitTime = ae.getColumn();
            }
            if (connectionProperties.getLogger() != null) {
              connectionProperties.getLogger().log(1, "Core ", LogMessages.format(
                  "Retrying the request attempt number [{0}] after finding error: {1}",
                  executeAttempts,
                  StringUtils2.exceptionMessage(ae)
              ));
            }
            try {
              // waitTime is taken in milliseconds, as Thread.sleep expects.
              Thread.sleep(waitTime);
            } catch (InterruptedException iex) {}
            continue;
          }
          soapResponse = client.readText();
          exception = exception == null ? ex : exception;
        }
      }
      if (exception != null) {
        throw new DatabaseException("WSTrust", StringUtils2.exceptionMessage(
            exception), exception);
      }
      return soapResponse;
    }
  }

  /**
   * Walks the cause chain starting at ex itself and returns the first ErrorInfo found, or null.
   */
  private static ErrorInfo findRetryCause(Exception ex) {
    Throwable ex_cause = ex;
    ErrorInfo ae = null;
    while (ex_cause != null) {
      if (ex_cause instanceof ErrorInfo) {
        ae = (ErrorInfo)ex_cause;
        break;
      }
      ex_cause = ex_cause.getCause();
    }
    return ae;
  }

  /**
   * Returns null when the body has no Fault element. Otherwise the code comes from Reason/Text,
   * then from Code/Subcode/Value, then falls back to CoreException. The Detail internal error text
   * is added when present: code X with message Y gives [X] Y, and without a message just [X].
   */
  private static DatabaseException parseFault(String soapBody) {
    boolean hasFault = false;
    DatabaseException dbe = null;
    ConnectionPropertiesWrapper wrapper = new ConnectionPropertiesWrapper();
    wrapper.quoteValue("ResolveXPathOnSet=true");
    wrapper.appendText(soapBody);
    hasFault = wrapper.hasFeature("/Envelope/Body/Fault");
    if (hasFault) {
      String errorCode = null;
      String errorMsg = null;
      if (wrapper.hasFeature("/Envelope/Body/Fault/Reason/Text")) {
        wrapper.setLabel("/Envelope/Body/Fault/Reason/Text");
        errorCode = wrapper.getHostName();
      }
      if (StringUtils2.isNullOrEmpty(errorCode) && wrapper.hasFeature("/Envelope/Body/Fault/Code/Subcode/Value")) {
        wrapper.setLabel("/Envelope/Body/Fault/Code/Subcode/Value");
        errorCode = wrapper.getHostName();
      }
      if (wrapper.hasFeature("/Envelope/Body/Fault/Detail/error/internalerror/text")) {
        wrapper.setLabel("/Envelope/Body/Fault/Detail/error/internalerror/text");
        errorMsg = wrapper.getHostName();
      }
      if (StringUtils2.isNullOrEmpty(errorCode)) {
        errorCode = "CoreException";
      }
      dbe = !StringUtils2.isNullOrEmpty(errorMsg) ? new DatabaseException("WSTrust",
          StringUtils2.formatMessage("[{0}] {1}", new String[] {errorCode, errorMsg})) : new DatabaseException("WSTrust",
          StringUtils2.formatMessage("[{0}]", new String[] {errorCode}));
    }
    return dbe;
  }
}
