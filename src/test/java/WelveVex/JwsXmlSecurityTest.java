package WelveVex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * The JWS processor's HMAC signing and verification, the JWS header and JWT claims read from their
 * JSON, and the name rules of the XML signature and SAML facades.
 */
public class JwsXmlSecurityTest {

	private static String sign(byte[] key, String payload) {
		JwsProcessor jws = new JwsProcessor(null, new Object());
		jws.setAlgorithm(0);
		jws.setKey(key);
		jws.setInput(payload.getBytes(StandardCharsets.UTF_8));
		jws.sign();
		return new String(jws.getOutput(), StandardCharsets.UTF_8);
	}

	private static int verifyError(byte[] key, String token) {
		JwsProcessor jws = new JwsProcessor(null, new Object());
		jws.setKey(key);
		jws.setInput(token.getBytes(StandardCharsets.UTF_8));
		try {
			jws.verify();
		} catch (SqlException e) {
			return e.getErrorCode();
		}
		return 0;
	}

	@Test
	public void hs256SignsCompactAndVerifies() throws Exception {
		byte[] key = "0123456789abcdef0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
		String token = sign(key, "{\"sub\":\"me\"}");
		String[] parts = token.split("\\.", -1);
		assertEquals(3, parts.length);
		assertEquals("{\"alg\":\"HS256\"}", new String(Base64.getUrlDecoder().decode(parts[0]), StandardCharsets.UTF_8));
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key, "HmacSHA256"));
		byte[] expected = mac.doFinal((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
		assertArrayEquals(expected, Base64.getUrlDecoder().decode(parts[2]));

		JwsProcessor jws = new JwsProcessor(null, new Object());
		jws.setKey(key);
		jws.setInput(token.getBytes(StandardCharsets.UTF_8));
		jws.verify();
		assertEquals("{\"sub\":\"me\"}", new String(jws.getOutput(), StandardCharsets.UTF_8));

		// Another key, or a signature of other content, fails with 202.
		assertEquals(202, verifyError("fedcba9876543210fedcba9876543210".getBytes(StandardCharsets.US_ASCII), token));
		String other = sign(key, "{\"sub\":\"you\"}");
		assertEquals(202, verifyError(key, parts[0] + "." + parts[1] + "." + other.split("\\.")[2]));
	}

	@Test
	public void algorithmIsTakenFromTheHeader() {
		byte[] key = new byte[48];
		JwsProcessor jws = new JwsProcessor(null, new Object());
		jws.setAlgorithm(1);
		jws.setKey(key);
		jws.setInput("{}".getBytes(StandardCharsets.UTF_8));
		jws.sign();
		// The verifier is left at its default (HS256); the header names HS384.
		JwsProcessor verifier = new JwsProcessor(null, new Object());
		verifier.setKey(key);
		verifier.setInput(jws.getOutput());
		verifier.verify();
		assertEquals(1, verifier.getAlgorithm());
	}

	@Test
	public void headerSetIsReadBackAndSignedAsItIs() {
		String header = "{\"alg\":\"HS256\",\"typ\":\"JWT\"}";
		JwsProcessor jws = new JwsProcessor(null, new Object());
		jws.setHeader(header);
		assertEquals(header, jws.getHeader());
		jws.setKey(new byte[32]);
		jws.setInput("{}".getBytes(StandardCharsets.UTF_8));
		jws.sign();
		String token = new String(jws.getOutput(), StandardCharsets.UTF_8);
		assertEquals(header, new String(Base64.getUrlDecoder().decode(token.split("\\.")[0]), StandardCharsets.UTF_8));
	}

	@Test
	public void jwtClaimsAreReadBack() {
		Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
		JwtProcessor jwt = new JwtProcessor(null, new Object());
		jwt.setSerialized(b64.encodeToString("{\"alg\":\"HS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
			+ b64.encodeToString("{\"iss\":\"me\",\"aud\":[\"a\",\"b\"],\"exp\":99,\"role\":\"x\"}".getBytes(StandardCharsets.UTF_8)) + ".AA");
		jwt.parseJwt();
		assertEquals("me", jwt.getIssuer());
		assertEquals("a;b", jwt.getAudience());
		assertEquals("99", jwt.getExpiration());
		NameValueOption role = (NameValueOption) jwt.getClaimEntries().get(3);
		assertEquals("role", role.getName());
		assertEquals("x", role.getValue());
	}

	@Test
	public void hmacKeyShorterThanTheHashIsRefused() {
		try {
			sign(new byte[31], "x");
			fail();
		} catch (SqlException e) {
			assertEquals(204, e.getErrorCode());
			assertEquals("The Key length must be at least 256 bits.", e.getMessage());
		}
	}

	@Test
	public void facadeNamesMapToCodes() {
		XmlCryptoFacade xml = new XmlCryptoFacade();
		xml.setC14nModeName("exc_c14ncomments");
		assertEquals(5, xml.getC14nMode());
		assertEquals("EXC_C14NCOMMENTS", xml.getC14nModeName());
		try {
			xml.setC14nModeName("C14N_2");
			fail();
		} catch (WrappedDriverException e) {
		}

		SamlSettings saml = new SamlSettings();
		saml.setSamlVersionName("samlv_11");
		assertEquals("SAMLV_11", saml.getSamlVersion());
		saml.setIdpTypeName("adfs");
		assertEquals(2, saml.getIdpType());
		assertEquals("ADFS", saml.getIdpTypeName());
		try {
			saml.setIdpTypeName("okta");
			fail();
		} catch (ConnectionClosedException e) {
		}
	}
}
