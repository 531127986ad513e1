package WelveVex;

/**
 * NtlmAuthenticator under the names the MySQL Windows authentication uses: the tokens go in and
 * out as Base64 text.
 */
public class MysqlNtlmAuthenticator extends NtlmAuthenticator {
   public MysqlNtlmAuthenticator() {
      super(null, null);
   }

   public void setUserName(String value) {
      this.setUser(value);
   }

   public void buildNegotiate() {
      this.createType1();
   }

   public void buildAuthenticate() {
      this.createType3();
   }

   /**
    * The type 1 message as Base64 text.
    */
   public String getNegotiateMessage() {
      return TextCodec.bytesToLatin1String(this.getType1Message());
   }

   /**
    * The type 3 message as Base64 text.
    */
   public String getAuthenticateMessage() {
      return TextCodec.bytesToLatin1String(this.getType3Message());
   }

   /**
    * The server's type 2 message as Base64 text.
    */
   public void setChallenge(String value) {
      this.setChallengeToken(TextCodec.stringToLatin1Bytes(value));
   }
}
