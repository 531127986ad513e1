package WelveVex;

import java.util.Vector;

/**
 * Client that builds and sends a RosettaNet (RNIF) message over the inherited connection. It keeps
 * two message objects: rnifMessage holds the outgoing content, and messageFlags holds the
 * response-side settings and the parsed reply.
 */
public class RnifClient extends ProviderConnection
{
  private int responseType = 0;
  private int rnifVersion = 1;
  private ConnectionListener listener = null;
  private Vector headerNames = new Vector();
  private Vector headerValues = new Vector();
  private RnifMessage rnifMessage = null;
  private RnifMessage messageFlags = null;
  private CertificateInfo encryptionCert = null;
  private CertificateInfo signerCert = null;
  private CertificateInfo signingCert = null;
  private boolean useSignerCert = true;
  private String postFile = null;
  private boolean includeHeaders = true;

  /**
   * Construction resets state through b(). An ApiException from that reset is swallowed, so the
   * client is always created. The owner becomes the event listener only if it implements
   * ConnectionListener.
   */
  public RnifClient(Object owner, Object context)
  {
    super(owner, context);
    this.rnifMessage = new RnifMessage(context);
    this.messageFlags = new RnifMessage(context);
    try {
      b();
    }
    catch (ApiException e)
    {
    }
    if ((owner instanceof ConnectionListener))
      this.listener = ((ConnectionListener)owner);
  }

  public Vector getParts()
  {
    return this.rnifMessage.a();
  }

  public String getContentLocation()
  {
    return this.rnifMessage.b();
  }

  public int getEncryptionType()
  {
    return this.rnifMessage.c();
  }

  public int getResponseType()
  {
    return this.responseType;
  }

  public int getRnifVersion()
  {
    return this.rnifVersion;
  }

  public String getSignerName()
  {
    return this.rnifMessage.h();
  }

  public CertificateInfo getEncryptionCert()
  {
    return this.encryptionCert;
  }

  public CertificateInfo getMessageSignerCert()
  {
    return this.rnifMessage.i();
  }

  public CertificateInfo getSigningCert()
  {
    return this.signingCert;
  }

  public CertificateInfo getSignerCert()
  {
    return this.signerCert;
  }

  public String G()
  {
    return AlgorithmOid.b(this.rnifMessage.l());
  }

  public String getSenderAddress()
  {
    return this.rnifMessage.q();
  }

  public String getSenderType()
  {
    return this.rnifMessage.r();
  }

  public String getReceiverType()
  {
    return this.rnifMessage.s();
  }

  public String getSenderId()
  {
    return this.rnifMessage.t();
  }

  public String L()
  {
    return this.rnifMessage.v();
  }

  public String M()
  {
    return this.rnifMessage.w();
  }

  public String N()
  {
    return this.rnifMessage.D();
  }

  public String O()
  {
    return this.rnifMessage.E();
  }

  public String P()
  {
    return this.rnifMessage.H();
  }

  public String Q()
  {
    return this.rnifMessage.I();
  }

  public boolean R()
  {
    return this.rnifMessage.J();
  }

  public String S()
  {
    return this.rnifMessage.K();
  }

  public String T()
  {
    return this.rnifMessage.P();
  }

  public boolean U()
  {
    return this.rnifMessage.L();
  }

  public String X()
  {
    return this.rnifMessage.M();
  }

  public String Y()
  {
    return this.rnifMessage.N();
  }

  public String Z()
  {
    return this.rnifMessage.O();
  }

  public boolean aa()
  {
    return this.rnifMessage.Q();
  }

  public String ai()
  {
    return this.rnifMessage.R();
  }

  public String al()
  {
    return this.rnifMessage.S();
  }

  public String am()
  {
    return this.rnifMessage.T();
  }

  public String an()
  {
    return this.rnifMessage.U();
  }

  public boolean ao()
  {
    return this.rnifMessage.V();
  }

  public String ap()
  {
    return this.rnifMessage.W();
  }

  public String aq()
  {
    return this.rnifMessage.X();
  }

  public String ar()
  {
    return this.rnifMessage.Y();
  }

  public String as()
  {
    return this.rnifMessage.Z();
  }

  public String at()
  {
    return this.rnifMessage.aa();
  }

  public String av()
  {
    return this.rnifMessage.ac();
  }

  public int aw()
  {
    return this.rnifMessage.ad();
  }

  public String ax()
  {
    return this.rnifMessage.ae();
  }

  public String ay()
  {
    return this.rnifMessage.af();
  }

  public String az()
  {
    return this.rnifMessage.ag();
  }

  public String aA()
  {
    return this.rnifMessage.ah();
  }

  public Vector aB()
  {
    return this.rnifMessage.aj();
  }

  public boolean aC()
  {
    return this.rnifMessage.ak();
  }

  public String aD()
  {
    return this.rnifMessage.al();
  }

  public String aE()
  {
    return this.rnifMessage.am();
  }

  public String aF()
  {
    return this.rnifMessage.an();
  }

  public void c(String value)
    throws ApiException
  {
    this.rnifMessage.a(value);
  }

  public void k(int value)
    throws ApiException
  {
    this.rnifMessage.b(value);
  }

  /**
   * Only 0 and 1 are accepted. 0 sends "sync" in x-RN-Response-Type and parses the reply in
   * send(). 1 sends "async" and the reply is not parsed.
   */
  public void setResponseType(int value)
    throws ApiException
  {
    if ((value < 0) || (value >= 2)) {
      throw new ApiException(3004, "Invalid response type value.");
    }
    this.responseType = value;
  }

  /**
   * Only 0 and 1 are accepted. The version is also pushed into rnifMessage, so both stay in step.
   * Setting it directly on the message would leave this field stale.
   */
  public void setRnifVersion(int value)
    throws ApiException
  {
    if ((value < 0) || (value >= 2)) {
      throw new ApiException(3004, "Invalid RNIF version value.");
    }
    this.rnifVersion = value;
    this.rnifMessage.a(value);
  }

  public void d(String value)
    throws ApiException
  {
    this.rnifMessage.b(value);
  }

  /**
   * A null certificate clears the setting. A certificate that fails the private-key check G() is
   * rejected, and the old value is kept.
   */
  public void setEncryptionCert(CertificateInfo certificate)
    throws ApiException
  {
    if ((certificate != null) && (!certificate.G())) {
      throw new ApiException(OffsetConstants.s, "Certificate must have a private key.");
    }
    this.encryptionCert = certificate;
  }

  public void c(CertificateInfo certificate)
    throws ApiException
  {
    this.rnifMessage.a(certificate);
  }

  public void setSigningCert(CertificateInfo certificate)
    throws ApiException
  {
    this.signingCert = certificate;
  }

  /**
   * The same private-key rule applies here as for the encryption certificate.
   */
  public void setSignerCert(CertificateInfo certificate)
    throws ApiException
  {
    if ((certificate != null) && (!certificate.G())) {
      throw new ApiException(OffsetConstants.s, "SignerCert must have a private key.");
    }
    this.signerCert = certificate;
  }

  /**
   * The value passes through EdiUtils.e before it reaches the message.
   */
  public void e(String value)
  {
    this.rnifMessage.c(EdiUtils.e(value));
  }

  public void g(String value)
    throws ApiException
  {
    this.rnifMessage.d(value);
  }

  public void h(String value)
    throws ApiException
  {
    this.rnifMessage.e(value);
  }

  public void i(String value)
    throws ApiException
  {
    this.rnifMessage.f(value);
  }

  public void k(String value)
    throws ApiException
  {
    this.rnifMessage.g(value);
  }

  public void l(String value)
    throws ApiException
  {
    this.rnifMessage.i(value);
  }

  public void m(String value)
    throws ApiException
  {
    this.rnifMessage.j(value);
  }

  public void o(String value)
    throws ApiException
  {
    this.rnifMessage.n(value);
  }

  public void p(String value)
    throws ApiException
  {
    this.rnifMessage.o(value);
  }

  public void q(String value)
    throws ApiException
  {
    this.rnifMessage.q(value);
  }

  public void r(String value)
    throws ApiException
  {
    this.rnifMessage.r(value);
  }

  public void f(boolean value)
    throws ApiException
  {
    this.rnifMessage.h(value);
  }

  public void s(String value)
    throws ApiException
  {
    this.rnifMessage.s(value);
  }

  public void t(String value)
    throws ApiException
  {
    this.rnifMessage.w(value);
  }

  public void g(boolean value)
    throws ApiException
  {
    this.rnifMessage.i(value);
  }

  public void u(String value)
    throws ApiException
  {
    this.rnifMessage.t(value);
  }

  public void v(String value)
    throws ApiException
  {
    this.rnifMessage.u(value);
  }

  public void x(String value)
    throws ApiException
  {
    this.rnifMessage.v(value);
  }

  public void h(boolean value)
    throws ApiException
  {
    this.rnifMessage.j(value);
  }

  public void y(String value)
    throws ApiException
  {
    this.rnifMessage.x(value);
  }

  public void z(String value)
    throws ApiException
  {
    this.rnifMessage.y(value);
  }

  public void A(String value)
    throws ApiException
  {
    this.rnifMessage.z(value);
  }

  public void B(String value)
    throws ApiException
  {
    this.rnifMessage.A(value);
  }

  public void i(boolean value)
    throws ApiException
  {
    this.rnifMessage.k(value);
  }

  public void D(String value)
    throws ApiException
  {
    this.rnifMessage.B(value);
  }

  public void E(String value)
    throws ApiException
  {
    this.rnifMessage.C(value);
  }

  public void F(String value)
    throws ApiException
  {
    this.rnifMessage.D(value);
  }

  public void G(String value)
    throws ApiException
  {
    this.rnifMessage.E(value);
  }

  public void H(String value)
    throws ApiException
  {
    this.rnifMessage.F(value);
  }

  public void I(String value)
    throws ApiException
  {
    this.rnifMessage.G(value);
  }

  public void o(int value)
    throws ApiException
  {
    this.rnifMessage.e(value);
  }

  public void J(String value)
    throws ApiException
  {
    this.rnifMessage.H(value);
  }

  public void K(String value)
    throws ApiException
  {
    this.rnifMessage.I(value);
  }

  public void L(String value)
    throws ApiException
  {
    this.rnifMessage.J(value);
  }

  public void M(String value)
    throws ApiException
  {
    this.rnifMessage.K(value);
  }

  public void j(boolean value)
    throws ApiException
  {
    this.rnifMessage.l(value);
  }

  public void N(String value)
    throws ApiException
  {
    this.rnifMessage.M(value);
  }

  public void O(String value)
    throws ApiException
  {
    this.rnifMessage.N(value);
  }

  public void P(String value)
    throws ApiException
  {
    this.rnifMessage.O(value);
  }

  /**
   * Handles named configuration attributes. parser.c() selects a read, which returns the current
   * value as a string. Otherwise the attribute is written, and the method returns "". Names not
   * listed fall through to the base class.
   */
  @Override
  protected String a(AttributeParser parser)
    throws ApiException
  {
    // MessageDigest, HTTPStatusLine, RequestHeaders and RequestBody can only be read; a write to
    // them does nothing here.
    if (parser.a("MessageDigest") && parser.c()) {
      return TextCodec.m(this.rnifMessage.p());
    }
    // PrependMessageWithCRLF handles both read and write inside the message object itself.
    if (parser.a("PrependMessageWithCRLF")) {
      return this.rnifMessage.a(parser);
    }
    if (parser.a("HTTPStatusLine") && parser.c()) {
      return bP();
    }
    if (parser.a("ContentIdWithBrackets"))
    {
      if (parser.c()) {
        return this.rnifMessage.d() + "";
      }
      // ContentIdWithBrackets is written to both message objects, so the outgoing message and the
      // parsed reply use the same bracket setting.
      this.rnifMessage.b(parser.g());
      this.messageFlags.b(parser.g());
    }
    else if (parser.a("IncludePrologueAndDTD"))
    {
      if (parser.c()) {
        return this.rnifMessage.e() + "";
      }
      this.rnifMessage.c(parser.g());
    }
    else if (parser.a("FreeFormTextAttribute"))
    {
      if (parser.c()) {
        return this.rnifMessage.aq() + "";
      }
      this.rnifMessage.S(parser.e());
    }
    else if (parser.a("RequestHeaders"))
    {
      if (parser.c())
        return this.rnifMessage.ap();
    }
    else if (parser.a("RequestBody"))
    {
      if (parser.c())
        return TextCodec.m(this.rnifMessage.ao());
    }
    else if (parser.a("AuthScheme"))
    {
      if (parser.c()) {
        return bI() + "";
      }
      y(parser.h());
    }
    else if (parser.a("Password"))
    {
      if (parser.c()) {
        return ae();
      }
      R(parser.e());
    }
    else if (parser.a("User"))
    {
      if (parser.c()) {
        return ad();
      }
      Q(parser.e());
    }
    else if (parser.a("ApplyBase64Encoding"))
    {
      if (parser.c()) {
        return this.rnifMessage.m() + "";
      }
      this.rnifMessage.g(parser.g());
    }
    else if (parser.a("GlobalProcessCode"))
    {
      if (parser.c())
        return this.rnifMessage.ai();
      this.rnifMessage.L(parser.e());
    }
    else if (parser.a("FromPartnerClassificationCode"))
    {
      if (parser.c())
        return this.rnifMessage.G();
      this.rnifMessage.p(parser.e());
    }
    else if (parser.a("ToPartnerClassificationCode"))
    {
      if (parser.c())
        return this.rnifMessage.x();
      this.rnifMessage.k(parser.e());
    }
    else if (parser.a("TimeToAcknowledgeAcceptance"))
    {
      if (parser.c())
        return this.rnifMessage.A();
      this.rnifMessage.P(parser.e());
    }
    else if (parser.a("TimeToAcknowledgeReceipt"))
    {
      if (parser.c())
        return this.rnifMessage.B();
      this.rnifMessage.Q(parser.e());
    }
    else if (parser.a("TimeToPerform"))
    {
      if (parser.c())
        return this.rnifMessage.C();
      this.rnifMessage.R(parser.e());
    }
    else if (parser.a("TransactionCode"))
    {
      if (parser.c())
        return this.rnifMessage.y();
      this.rnifMessage.l(parser.e());
    }
    else if (parser.a("TransactionId"))
    {
      if (parser.c())
        return this.rnifMessage.z();
      this.rnifMessage.m(parser.e());
    }
    else if (parser.a("AllowDifferentContentType"))
    {
      // AllowDifferentContentType, RequireEncryption and RequireSignature live on messageFlags,
      // because they govern how the reply is checked, not how the request is built.
      if (parser.c()) {
        return this.messageFlags.ar() + "";
      }
      this.messageFlags.m(parser.g());
    }
    else if (parser.a("UseSignerCert"))
    {
      if (parser.c()) {
        return this.useSignerCert + "";
      }
      this.useSignerCert = parser.g();
    }
    else if (parser.a("RequireEncryption"))
    {
      if (parser.c()) {
        return this.messageFlags.f() + "";
      }
      this.messageFlags.d(parser.g());
    }
    else if (parser.a("RequireSignature"))
    {
      if (parser.c()) {
        return this.messageFlags.g() + "";
      }
      this.messageFlags.f(parser.g());
    }
    else if (parser.a("PostToFile"))
    {
      if (parser.c())
        return this.postFile;
      this.postFile = parser.f();
    }
    else {
      // IncludeHeaders is checked last. Any other unknown name goes to the superclass, whose
      // result is returned unchanged.
      if (!parser.a("IncludeHeaders"))
        return super.a(parser);
      if (parser.c()) {
        return this.includeHeaders ? "True" : "False";
      }
      this.includeHeaders = parser.g();
    }
    return "";
  }

  /**
   * Header names match exactly, with case, as Vector.indexOf uses equals. Adding a name again
   * replaces its value in place, so send() can run more than once without repeating x-RN-*
   * headers. headerNames and headerValues must stay index-aligned.
   */
  public void addHeader(String name, String value)
    throws ApiException
  {
    int i = this.headerNames.indexOf(name);
    if (i == -1) {
      this.headerNames.add(name);
      this.headerValues.add(value);
    }
    else {
      this.headerValues.setElementAt(value, i);
    }
  }

  /**
   * Each header becomes one "Name: value" line ending in CRLF, in the order it was first added.
   * For example, "x-RN-Version: RosettaNet/V02.00\r\n".
   */
  private String getHeaderLines() {
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < this.headerNames.size(); i++) {
      buffer.append(this.headerNames.elementAt(i) + ": " + this.headerValues.elementAt(i) + "\r\n");
    }
    return buffer.toString();
  }

  /**
   * Order matters here. The certificate is chosen and the version headers are added before
   * rnifMessage.at() builds the message. The custom headers are then prepended to the message's
   * own headers, and the body is set before posting.
   */
  public void send() throws ApiException {
    // When useSignerCert is true, signerCert is passed even if it is null; encryptionCert is not
    // used as a fallback.
    this.rnifMessage.b(this.useSignerCert ? this.signerCert : this.encryptionCert);
    switch (this.rnifVersion)
    {
    // Version 0 only sets a content type and adds no x-RN headers. Any version other than 0 takes
    // the default branch.
    case 0:
      f_("application/x-rosettanet-agent; version=1.0");
      break;
    default:
      addHeader("x-RN-Version", "RosettaNet/V02.00");
      addHeader("x-RN-Response-Type", this.responseType == 0 ? "sync" : "async");
    }

    this.rnifMessage.at();
    h_(getHeaderLines() + this.rnifMessage.ap());
    e(this.rnifMessage.ao());

    // The reply state is reset before each send, so flags from an earlier reply do not carry over.
    this.messageFlags.aw();
    // When postFile is non-empty, the request is written to that file instead of the network, and
    // no response is parsed.
    if (isPostToFile()) {
      EdiUtils.a(af("POST"), this.includeHeaders, null, bB(), this.postFile);
    }
    else {
      super.ab(bv());

      // Only version 1 parses the reply. The reply headers and body are handed over first, then
      // the certificates used to decrypt and verify it.
      if (this.rnifVersion == 1) {
        this.messageFlags.h(bZ());
        this.messageFlags.a(bY());

        this.messageFlags.b(this.encryptionCert);
        // If no signing certificate is set, the signer certificate taken from the outgoing message
        // is used to check the reply.
        if (this.signingCert != null)
          this.messageFlags.c(this.signingCert);
        else {
          this.messageFlags.c(getMessageSignerCert());
        }

        try
        {
          if (this.responseType == 0) {
            this.messageFlags.r(true);
            this.messageFlags.au();
          }
          else {
            this.messageFlags.r(false);
          }
        }
        catch (ApiException e) {
          // A parse failure is rethrown with its cause kept and a clearer message added.
          throw new ApiException(e, "Unable to parse response: " + e.getMessage());
        }
      }
    }
  }

  public String aI()
  {
    return bZ();
  }

  public byte[] aJ()
  {
    return bY();
  }

  /**
   * Resets the message and the file-post settings. The certificates, custom headers, version and
   * response type are kept.
   */
  @Override
  public void b()
    throws ApiException
  {
    this.rnifMessage.aw();
    this.postFile = null;
    this.includeHeaders = true;
  }

  /**
   * TextCodec.r on the path is negated, so a null or empty postFile means a normal network post.
   */
  private boolean isPostToFile()
  {
    return !TextCodec.r(this.postFile);
  }

  @Override
  public void a(int code, String text)
  {
    if (this.listener != null)
      this.listener.a(code, text);
  }

  @Override
  public void b(int code, String text)
  {
    if (this.listener != null)
      this.listener.b(code, text);
  }

  @Override
  public void a(String text, boolean[] flags)
  {
    if (this.listener != null)
      this.listener.a(text, flags);
  }

  /**
   * This event is forwarded only while bE is null.
   */
  @Override
  public void a(String first, String second, String third, String fourth, String fifth, boolean flag)
  {
    if ((this.listener != null) && (this.bE == null))
      this.listener.a(first, second, third, fourth, fifth, flag);
  }

  @Override
  public void a(int code, long count, int percent, byte[] data)
  {
    if (this.listener != null)
      this.listener.a(code, count, percent, data);
  }

  @Override
  public void w(String text)
  {
    if (this.listener != null)
      this.listener.w(text);
  }

  /**
   * The listener may set accept[0] to trust a server certificate. With no listener attached,
   * accept is left unchanged.
   */
  @Override
  public void a(byte[] certificate, String type, String group, String host, boolean[] accept)
  {
    if (this.listener != null)
      this.listener.a(certificate, type, group, host, accept);
  }

  @Override
  public void c(int code, String text)
  {
    if (this.listener != null)
      this.listener.c(code, text);
  }
}
