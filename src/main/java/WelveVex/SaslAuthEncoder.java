package WelveVex;

class SaslAuthEncoder extends OptionalIntHolder {
	/**
	 * Sets the encoding mode; any value other than -1 makes buildAuthToken encode its result.
	 */
	public void setProtocol(int protocol) {
		setValue(protocol);
	}

	public String buildAuthToken(String username, String password, String authorizationId) {
		String saslId = authorizationId;
		// The token is the authorization id, the user name and the password, separated by NUL
		// characters.
		String auth   = saslId + (char)0 + username + (char)0 + password;

		// Encode the string using the appropriate mode.
		if (value != -1) {
			auth = StringUtil.encodeStringModeAlt(value, auth);
			// In mode 1, line breaks added by the encoding are removed so the token stays on one
			// line.
			if (value == 1) auth = auth.replace("\r", "").replace("\n", "");
		}
		return auth;
	}
}
