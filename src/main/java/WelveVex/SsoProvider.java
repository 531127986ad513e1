/*
 * Enumerates the six single sign-on provider choices, NONE among them.
 */
package WelveVex;

public enum SsoProvider {
  NONE, OKTA, ADFS, AZURE_AD, PING_FEDERATE, ONE_LOGIN;
}
