package WelveVex;

class AuthStringBuilder extends OptionalIntHolder {

  /**
   * Sets the encoding mode; any value other than -1 makes buildAuthString encode its result.
   */
  public void setProtocol(int protocol) {
    setValue(protocol);
  }

  /**
   * Build authentication string
   *
   * @param username
   *          the user name
   * @param oAuthToken
   *          not used
   * @param authToken
   *          the token; "Bearer " is prepended if missing
   * @return the authentication string, encoded unless mode is -1
   */
  public String buildAuthString(String username, String oAuthToken,
    String authToken) {
    // "Bearer " is added only when it is missing, so a token that already has it is not prefixed
    // twice.
    if (!authToken.startsWith("Bearer ")) {
      authToken = "Bearer " + authToken;
    }

    // Fields are separated by \001, and the string ends with two of them.
    String tmpsb = (new StringBuilder()).append("user=").append(username)
      .append('\001').append("auth=").append(authToken).append('\001')
      .append('\001').toString();

    // The string is Base64-encoded unless mode is -1.
    if (value != -1) {
      tmpsb = TextCodec.bytesToLatin1String(TextCodec
        .encodeBase64Option(TextCodec.stringToLatin1Bytes(tmpsb), false));
    }

    return tmpsb;
  }

}
