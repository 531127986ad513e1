/*
 * Runs the client side of a GSSAPI SASL exchange as a state machine that delegates Kerberos work
 * to KerberosAuthenticator. Each feed call moves state through 1, 2 and 5, while gssPhase tracks
 * progress inside state 2 and ends at 3. The bytes to send are kept in token and read through
 * getResult. The AP reply yields gssWrapper, which transformBlock and streamTransform then use.
 * The started flag set by setDecrypting decides how state 1 behaves, so it has to be set before
 * the first feed or getResult.
 */
package WelveVex;

public class KerberosSaslClient implements BinaryCodec {
   private static final int LEVEL_INTEGRITY = 2;
   private static final int LEVEL_PRIVACY = 4;
   private static final int LEVEL_REPLAY = 8;
   private static final int LEVEL_SEQUENCE = 16;
   private static final int LEVEL_DETECT = 32;
   private byte[] channelBindings = new byte[0];
   protected static final int NO_LEVEL = 0;
   private KerberosAuthenticator gssContext;
   private int verbosity;
   private Logger3 logger;
   private byte[] token;
   private byte[] initialData;
   private FlagHolder state;
   private FlagHolder gssPhase;
   private boolean started;
   private ApRepInfo gssWrapper;
   private String qop;
   private boolean channelBindingRequired = false;

   /**
    * Verbosity falls back to 2 when the property cannot be parsed. The token starts as the bytes
    * of the mechanism name until a real token replaces it.
    */
   public KerberosSaslClient(ConfigSource config) {
      this.logger = config.getLogger();
      this.gssContext = new KerberosAuthenticator(config);
      this.qop = StringUtils2.defaultIfNull(config.getProperty("saslQop"), "auth");
      this.state = FlagHolder.of((byte)1);
      this.gssPhase = FlagHolder.of((byte)1);
      this.token = this.getName().getBytes();
      this.started = false;

      try {
         this.verbosity = StringUtils2.parseIntOrDefault(config.getProperty("Verbosity"), 2);
      } catch (DatabaseException e) {
         this.verbosity = 2;
      }

      if (this.verbosity >= 3) {
         StringBuilder builder = new StringBuilder();
         builder.append("QOP: ").append(this.qop).append(", Payload: ").append(StringUtils2.toHex(this.token));
         this.log(builder.toString(), 3);
      }

   }

   /**
    * The data is stored as initialData, which feed later passes to the channel-binding unwrap.
    */
   public KerberosSaslClient(ConfigSource config, byte[] data) {
      this.verbosity = 2;
      this.logger = config.getLogger();
      this.gssContext = new KerberosAuthenticator(config);
      // This overload reads verbosity through CDataConnection, so config must be that type or
      // the cast throws.
      this.verbosity = ((CDataConnection)config).getIntProperty("Verbosity", 2);
      this.qop = StringUtils2.defaultIfNull(config.getProperty("saslQop"), "auth");
      this.state = FlagHolder.of((byte)1);
      this.gssPhase = FlagHolder.of((byte)1);
      this.token = this.getName().getBytes();
      this.started = false;
      this.initialData = data;
      if (this.verbosity >= 3) {
         StringBuilder builder = new StringBuilder();
         builder.append("QOP: ").append(this.qop).append(", Payload: ").append(StringUtils2.toHex(this.token));
         if (this.initialData != null) {
            builder.append(", Data: ").append(StringUtils2.toHex(this.initialData));
         }

         this.log(builder.toString(), 3);
      }

   }

   public void setChannelBindingRequired(boolean required) {
      this.channelBindingRequired = required;
   }

   /**
    * Returns null when there is no authenticator.
    */
   public Credentials getSecurityToken() throws Exception {
      return this.gssContext != null?this.gssContext.getCredentials():null;
   }

   public void setSecurityToken(Credentials credentials) {
      if (this.gssContext != null) {
         this.gssContext.setCredentials(credentials);
      }

   }

   public String getQop() {
      return this.qop;
   }

   @Override
   public void feed(byte[] input) throws Exception {
      switch(this.state.getValue()) {
      case 1:
         // An unstarted client does not consume the input here. It hands the input straight to
         // state 2 within the same call.
         if (!this.started) {
            this.state.setValue((byte)2);
            this.feed(input);
         } else {
            // A started client ignores this input and only produces its initial token.
            this.token = this.negotiateToken();
            this.state.setValue((byte)2);
            if (this.verbosity >= 3) {
               StringBuilder builder = new StringBuilder();
               builder.append("Evaluate SASL Start Token: ").append(StringUtils2.toHex(this.token));
               this.log(builder.toString(), 3);
            }
         }
         break;
      case 2:
         if (this.gssPhase.getValue() == 2) {
            // If neither branch applies, only a log line is written and token keeps its earlier
            // value.
            if (this.channelBindingRequired) {
               this.token = GssApiTokens.unwrapToken(input, this.initialData, this.channelBindings, this.gssContext, this.gssContext.getCredentials().getName());
            } else if (this.gssWrapper != null) {
               this.token = this.gssWrapper.encode(input, 0, input.length);
            } else {
               this.log("Initialize GSSContext failed.", 2);
            }

            // State 5 is set even when no reply token was produced.
            this.state.setValue((byte)5);
         } else {
            this.gssWrapper = GssApiTokens.parseApRep(input, this.gssContext, this.qop, this.verbosity, this.logger);
            this.token = new byte[0];
            this.state.setValue((byte)2);
            this.gssPhase.setValue((byte)2);
            if (this.verbosity >= 3) {
               StringBuilder builder = new StringBuilder();
               builder.append("Evaluate SASL AP Response: ").append(StringUtils2.toHex(input));
               this.log(builder.toString(), 3);
            }
         }
         break;
      case 5:
         this.gssPhase.setValue((byte)3);
         this.token = new byte[0];
         break;
      // Any other state value makes feed a no-op.
      default:
         return;
      }

   }

   @Override
   public String getName() {
      return "GSSAPI";
   }

   @Override
   public boolean isFinished() {
      // Only a feed made in state 5 sets gssPhase to 3, so this is true only after that call.
      return this.state.getValue() == 5 && this.gssPhase.getValue() == 3;
   }

   @Override
   public byte[] getResult() {
      // Each call made while state stays 1 rebuilds the token.
      if(!this.started && this.state.getValue() == 1) {
         this.token = this.negotiateToken();
      }

      return this.token;
   }

   @Override
   public void setDecrypting(boolean started) {
      this.started = started;
   }

   @Override
   public byte[] transformBlock(byte[] data, int offset, int length) throws Exception {
      // Without a wrapper, the whole array is returned and offset and length are ignored.
      return this.gssWrapper != null?this.gssWrapper.wrap(data, offset, length):data;
   }

   @Override
   public byte[] streamTransform(byte[] data, int offset, int length) throws Exception {
      return this.gssWrapper != null?this.gssWrapper.unwrap(data, offset, length):data;
   }

   public byte[] buildToken() throws Exception {
      return this.negotiateToken();
   }

   public byte[] getWrapperData() throws Exception {
      return this.gssContext.authenticateAndRefresh();
   }

   /**
    * Any exception, checked or not, is rethrown wrapped in ErrorCodeException.
    */
   private byte[] negotiateToken() throws ErrorCodeException {
      try {
         this.gssContext.getConfigValue(buildChecksum());
         return this.gssContext.authenticate();
      } catch (Exception e) {
         throw new ErrorCodeException(e);
      }
   }

   /**
    * Writes 16 little-endian at offset 0 and 50 at offset 20 of a 24-byte buffer, then hex-encodes
    * the buffer after the GSSChecksum= prefix.
    */
   private static String buildChecksum() throws Exception {
      StringBuilder builder = new StringBuilder();
      byte[] checksum = new byte[24];
      CodecUtil.writeLittleEndian(16L, checksum, 0, 4);
      CodecUtil.writeLittleEndian(50L, checksum, 20, 4);
      builder.append("GSSChecksum").append("=").append(new String(TextCodec2.hexEncode(checksum, false)));
      return builder.toString();
   }

   private void log(String message, int level) {
      if (this.logger != null) {
         this.logger.logDetailed(level, "[SASL Kerberos]", message);
      }

   }
}
