package WelveVex;

/**
 * One referral URL of an LDAP reply (a searchResRef or the referral list of an LDAPResult), as
 * the connection's entries list holds it.
 */
class LdapReferral {
    private final String value;

    public LdapReferral(String value) {
        this.value = value != null ? value : "";
    }

    public String getValue() {
        return value;
    }
}
