/*
 * Produces PKCE code verifiers and derives the challenge method and the challenge from
 * OAuthSettings2, where password hash type 1 selects S256 and any other value selects plain.
 */
package WelveVex;

public class PkceUtils {
   private static final String FIXED_VERIFIER = "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx";

   /**
    * With useFixed the constant verifier is returned; otherwise five randomString results are
    * joined, giving five times the length of one result.
    */
   public static String generateCodeVerifier(boolean useFixed) {
      if (useFixed) {
         return "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx";
      } else {
         StringBuilder builder = new StringBuilder();

         for(int i = 0; i < 5; ++i) {
            builder.append(StringUtils2.randomString());
         }

         return builder.toString();
      }
   }

   public static String codeChallengeMethod(OAuthSettings2 settings) {
      return settings.getPasswordHashType() == 1 ? "S256" : "plain";
   }

   public static String codeChallenge(OAuthSettings2 settings) throws DatabaseException {
      // The verifier is read from getSignatureMethodName; under S256 its bytes are hashed with
      // SHA-256 and the digest is encoded by StringUtils2.encode, otherwise the verifier is
      // returned as is.
      String verifier = settings.getSignatureMethodName();
      String challenge;
      if (settings.getPasswordHashType() == 1) {
         byte[] digest = CryptoUtil.digest("SHA-256", StringUtils2.getBytes(verifier));
         challenge = StringUtils2.encode(digest);
      } else {
         challenge = verifier;
      }

      return challenge;
   }
}
