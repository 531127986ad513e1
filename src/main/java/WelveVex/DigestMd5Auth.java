package WelveVex;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * The client side of the SASL DIGEST-MD5 mechanism (RFC 2831, "auth" quality of protection): the
 * server's challenge is set, and buildResponse answers it for a user and password. The digest-uri
 * names the service and host ("imap/host"). As with the other SASL builders, a mode other than -1
 * (setProtocol) means the challenge comes Base64-encoded and the response is Base64-encoded.
 */
class DigestMd5Auth extends OptionalIntHolder {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private String digestUri = "";
	private Map<String, String> challenge = new HashMap<String, String>();

	/**
	 * Sets the encoding mode; any value other than -1 makes the challenge read and the response
	 * written in Base64.
	 */
	public void setProtocol(int protocol) {
		setValue(protocol);
	}

	/**
	 * The digest-uri: the service and the host, as "imap/mail.example.com".
	 */
	public void setDigestUri(String digestUri) {
		this.digestUri = digestUri == null ? "" : digestUri;
	}

	/**
	 * The server's challenge: comma separated name=value directives (values may be quoted).
	 */
	public void setChallenge(String text) {
		String decoded = text == null ? "" : text.trim();
		if (value != -1) {
			try {
				decoded = new String(Base64.getMimeDecoder().decode(decoded), StandardCharsets.ISO_8859_1);
			} catch (IllegalArgumentException e) {
				throw new ApiException(e, 311, "Invalid SASL DIGEST-MD5 challenge.");
			}
		}
		challenge = parseDirectives(decoded);
		if (!challenge.containsKey("nonce")) {
			throw new ApiException(311, "Invalid SASL DIGEST-MD5 challenge: no nonce.");
		}
	}

	/**
	 * The response to the challenge for the user and password, on behalf of the authorization
	 * identity when one is given.
	 */
	public String buildResponse(String username, String password, String authorizationId) {
		String nonce = challenge.get("nonce");
		if (nonce == null) {
			throw new ApiException(311, "No SASL DIGEST-MD5 challenge was received.");
		}
		String realm = challenge.containsKey("realm") ? challenge.get("realm") : "";
		boolean utf8 = "utf-8".equalsIgnoreCase(challenge.get("charset"));
		String qop = "auth";
		String nc = "00000001";
		byte[] random = new byte[16];
		new SecureRandom().nextBytes(random);
		String cnonce = hex(random);
		boolean hasAuthzid = authorizationId != null && authorizationId.length() > 0;

		byte[] secret = md5(bytes(username + ":" + realm + ":" + password, utf8));
		StringBuilder a1Tail = new StringBuilder();
		a1Tail.append(':').append(nonce).append(':').append(cnonce);
		if (hasAuthzid) {
			a1Tail.append(':').append(authorizationId);
		}
		byte[] tail = a1Tail.toString().getBytes(StandardCharsets.UTF_8);
		byte[] a1 = new byte[secret.length + tail.length];
		System.arraycopy(secret, 0, a1, 0, secret.length);
		System.arraycopy(tail, 0, a1, secret.length, tail.length);
		String ha1 = hex(md5(a1));
		String ha2 = hex(md5(("AUTHENTICATE:" + digestUri).getBytes(StandardCharsets.UTF_8)));
		String digest = hex(md5((ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":" + qop + ":" + ha2).getBytes(StandardCharsets.UTF_8)));

		StringBuilder response = new StringBuilder();
		if (utf8) {
			response.append("charset=utf-8,");
		}
		response.append("username=\"").append(quote(username)).append('"');
		if (realm.length() > 0) {
			response.append(",realm=\"").append(quote(realm)).append('"');
		}
		response.append(",nonce=\"").append(quote(nonce)).append('"');
		response.append(",cnonce=\"").append(cnonce).append('"');
		response.append(",nc=").append(nc);
		response.append(",qop=").append(qop);
		response.append(",digest-uri=\"").append(quote(digestUri)).append('"');
		response.append(",response=").append(digest);
		if (hasAuthzid) {
			response.append(",authzid=\"").append(quote(authorizationId)).append('"');
		}
		String result = response.toString();
		if (value != -1) {
			result = Base64.getEncoder().encodeToString(result.getBytes(utf8 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1));
		}
		return result;
	}

	private static Map<String, String> parseDirectives(String text) {
		Map<String, String> directives = new HashMap<String, String>();
		int position = 0;
		int length = text.length();
		while (position < length) {
			while (position < length && (text.charAt(position) == ',' || Character.isWhitespace(text.charAt(position)))) {
				position++;
			}
			int equals = text.indexOf('=', position);
			if (equals < 0) {
				break;
			}
			String name = text.substring(position, equals).trim().toLowerCase();
			position = equals + 1;
			StringBuilder value = new StringBuilder();
			if (position < length && text.charAt(position) == '"') {
				position++;
				while (position < length && text.charAt(position) != '"') {
					if (text.charAt(position) == '\\' && position + 1 < length) {
						position++;
					}
					value.append(text.charAt(position));
					position++;
				}
				position++;
			} else {
				while (position < length && text.charAt(position) != ',') {
					value.append(text.charAt(position));
					position++;
				}
			}
			// A repeated realm directive offers several realms; the first one is used.
			if (!directives.containsKey(name)) {
				directives.put(name, value.toString().trim());
			}
		}
		return directives;
	}

	private static String quote(String text) {
		return text.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * With charset=utf-8 the text is sent in UTF-8, unless all its characters are ISO 8859-1 ones
	 * (RFC 2831 2.1.2.1).
	 */
	private static byte[] bytes(String text, boolean utf8) {
		if (utf8) {
			for (int i = 0; i < text.length(); i++) {
				if (text.charAt(i) > 0xff) {
					return text.getBytes(StandardCharsets.UTF_8);
				}
			}
		}
		return text.getBytes(StandardCharsets.ISO_8859_1);
	}

	private static byte[] md5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new ApiException(e, 311, "MD5 is not available: " + e.getMessage());
		}
	}

	private static String hex(byte[] data) {
		char[] chars = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			chars[2 * i] = HEX[(data[i] >> 4) & 0xf];
			chars[2 * i + 1] = HEX[data[i] & 0xf];
		}
		return new String(chars);
	}
}
