/*
 * Drives a client-side NTLM handshake through NtlmEngine: createType1 builds the negotiate message
 * from the stored user and password, setChallengeToken stores the server's reply, and createType3
 * builds the authenticate message from it. state is 1 between those two steps and 0 otherwise, and
 * while it is 1 the platform-API switch cannot change. Tokens come out Base64-encoded and go in
 * decoded unless the EncodeToken or DecodeToken settings turn that off; these and other settings
 * are read or written by name through processSetting.
 */
package WelveVex;

public class NtlmAuthenticator extends Constants {
   private NtlmEngine ntlmEngine;
   private TextBuffer userBuffer = new TextBuffer();
   private TextBuffer passwordBuffer = new TextBuffer();
   private TextBuffer type3Buffer = new TextBuffer();
   private TextBuffer challengeBuffer = new TextBuffer();
   private TextBuffer type1Buffer = new TextBuffer();
   private TextBuffer encodedBuffer = new TextBuffer();
   private boolean encodeToken;
   private boolean decodeToken;
   private boolean platformApi;
   /**
    * 1 from createType1 until createType3 or resetState; setPlatformApi checks it.
    */
   private int state;
   private Marker options;

   public NtlmAuthenticator(Object options, Object caller) {
      super(caller);
      if (options instanceof Marker) {
         this.options = (Marker) options;
      }

      this.ntlmEngine = new NtlmEngine(false);
      this.clearBuffers();
      this.encodeToken = true;
      this.decodeToken = true;
      // Setting the field first makes the value unchanged, so the busy check passes and the call
      // only pushes the setting to the engine.
      this.setPlatformApi(this.platformApi = false);
   }

   public void setUser(String value) {
      this.userBuffer.setString(value);
   }

   public String getUser() {
      return this.userBuffer.getString();
   }

   public void setPassword(String value) {
      this.passwordBuffer.setString(value);
   }

   public String getPassword() {
      return this.passwordBuffer.getString();
   }

   public void setVersion(int value) {
      // Only 1 selects the first NTLM version; any other value, including 0 or 3, turns on version
      // 2.
      if (value == 1) {
         this.ntlmEngine.setUseV2(false);
      } else {
         this.ntlmEngine.setUseV2(true);
      }

   }

   public int getVersion() {
      return this.ntlmEngine.isV2() ? 2 : 1;
   }

   public byte[] getType3Message() {
      if (this.encodeToken) {
         // All three encoded getters share encodedBuffer, so each call replaces what the previous
         // one stored there.
         this.encodedBuffer.setBytes(TextCodec.encodeBase64Option(this.type3Buffer.getBytes(), false));
         return this.encodedBuffer.getBytes();
      } else {
         return this.type3Buffer.getBytes();
      }
   }

   public void setChallengeToken(byte[] value) {
      this.challengeBuffer.setBytes(value);
      // Decoding happens once, when the token is stored, so DecodeToken must be set before the
      // token is passed in.
      if (this.decodeToken) {
         this.challengeBuffer.decode();
      }

   }

   public byte[] getChallengeToken() {
      if (this.encodeToken) {
         this.encodedBuffer.setBytes(TextCodec.encodeBase64Option(this.challengeBuffer.getBytes(), false));
         return this.encodedBuffer.getBytes();
      } else {
         return this.challengeBuffer.getBytes();
      }
   }

   public byte[] getType1Message() {
      if (this.encodeToken) {
         this.encodedBuffer.setBytes(TextCodec.encodeBase64Option(this.type1Buffer.getBytes(), false));
         return this.encodedBuffer.getBytes();
      } else {
         return this.type1Buffer.getBytes();
      }
   }

   public void setPlatformApi(boolean value) {
      // Re-setting the same value is allowed even mid-handshake; only a real change while state is
      // nonzero throws.
      if (this.state != 0 && this.platformApi != value) {
         throw new SqlException(101, "Component is busy.");
      } else {
         this.platformApi = value;
         this.ntlmEngine.setPlatformApi(this.platformApi);
      }
   }

   public CertificateHolder getNtlmConfig() {
      return this.ntlmEngine.getKeyMaterial();
   }

   public void setNtlmConfig(CertificateHolder km) {
      if (km != null) {
         this.ntlmEngine.setKeyMaterial(km);
         this.ntlmEngine.setUseKeyMaterial(true);
      } else {
         this.ntlmEngine.setUseKeyMaterial(false);
      }

   }

   public void createType1() {
      this.type1Buffer.setBytes(this.ntlmEngine.createNegotiateMessage("NTLM", this.userBuffer.getString(), "", this.passwordBuffer.getString(), "", this.options, (byte[]) null));
      this.state = 1;
   }

   public void createType3() {
      // Checked first, so a missing challenge is reported even when credentials are missing too.
      if (this.challengeBuffer.length() <= 0) {
         throw new SqlException(103, "ChallengeToken must be specified.");
      } else if (this.userBuffer.length() <= 0 && this.passwordBuffer.length() <= 0 && !this.platformApi) {
         throw new SqlException(102, "User and password must be specified.");
      } else {
         // Finishing the handshake returns state to 0, so the platform-API switch can change
         // again.
         this.type3Buffer.setBytes(this.ntlmEngine.createAuthenticateMessage("NTLM", this.userBuffer.getString(), "", this.passwordBuffer.getString(), "", this.challengeBuffer.getBytes(), (Marker) null));
         this.state = 0;
      }
   }

   public void resetState() {
      // Also clears user and password, so credentials must be set again after a reset.
      this.clearBuffers();
   }

   @Override
   protected String processSetting(PropertyRequest r) throws SqlException {
      String retval = "";
      if (r.matchesName("UsePlatformNTLMAPI")) {
         // A valueless request reads the current setting; a request with a value writes it and
         // returns an empty string.
         if (r.isValueless()) {
            retval = this.platformApi ? "True" : "False";
         } else {
            this.setPlatformApi(r.getBooleanValue());
         }
      } else if (r.matchesName("Workstation")) {
         if (r.isValueless()) {
            retval = this.ntlmEngine.getWorkstation();
         } else {
            this.ntlmEngine.setWorkstation(r.getValue());
         }
      } else if (r.matchesName("EncodeToken")) {
         if (r.isValueless()) {
            retval = this.encodeToken ? "True" : "False";
         } else {
            this.encodeToken = r.getBooleanValue();
         }
      } else if (r.matchesName("DecodeToken")) {
         if (r.isValueless()) {
            retval = this.decodeToken ? "True" : "False";
         } else {
            this.decodeToken = r.getBooleanValue();
         }
      } else if (r.matchesName("m_ntlmNoLMResponseNTLMv1")) {
         if (r.isValueless()) {
            retval = this.ntlmEngine.isNoLMResponse() ? "True" : "False";
         } else {
            this.ntlmEngine.setNoLMResponse(r.getBooleanValue());
         }
      } else {
         // Names not handled here fall through to the base class.
         retval = super.processSetting(r);
      }

      return retval;
   }

   private void clearBuffers() {
      this.userBuffer.clear();
      this.passwordBuffer.clear();
      this.type1Buffer.clear();
      this.challengeBuffer.clear();
      this.type3Buffer.clear();
      this.encodedBuffer.clear();
      this.state = 0;
   }
}
