package WelveVex;

/**
 * Thin wrapper over ShellCommandChannel. Every checked SqlException from the channel is rethrown
 * as an unchecked WrappedDriverException, and every channel event is forwarded to an optional
 * ColumnSink3 listener.
 */
public class SshClient2 implements CharSink2 {
    /**
     * These codes must match the numbers used by getAuthMethodName and setAuthMethodName; change
     * them together.
     */
    public static final int AUTH_NONE = 0;
    public static final int AUTH_MULTI_FACTOR = 1;
    public static final int AUTH_PASSWORD = 2;
    public static final int AUTH_PUBLIC_KEY = 3;
    public static final int AUTH_KEYBOARD_INTERACTIVE = 4;
    public static final int AUTH_GSSAPI_WITH_MIC = 5;
    public static final int AUTH_CUSTOM = 6;
    private ShellCommandChannel connection = null;
    private ColumnSink3 listener = null;

    public SshClient2() {
        this(null);
    }

    public SshClient2(ColumnSink3 listener) {
        this(listener, null);
    }

    /**
     * When callback is null, this instance serves as both the event sink and the callback object
     * passed to the channel.
     */
    public SshClient2(ColumnSink3 listener, Object callback) {
        this.listener = listener;
        try {
            connection = new ShellCommandChannel(this, callback == null ? this : callback);
            // The defaults below are applied while the initializing flag is set, and the flag is
            // cleared afterwards.
            connection.initializing = true;
            connection.pty(false);
            connection.setRetryCount(0);
            connection.setAuthMethod(AUTH_PASSWORD);
            connection.setCompressionList("none,zlib");
            // Several cipher families are enabled by default, so the server's preference decides
            // within this list.
            connection.setCipherList("aes256-ctr,aes192-ctr,aes128-ctr,aes256-cbc,aes192-cbc,aes128-cbc,3des-ctr,3des-cbc,blowfish-cbc,arcfour256,arcfour128,arcfour,cast128-cbc,aes256-gcm@openssh.com,aes128-gcm@openssh.com,chacha20-poly1305@openssh.com");
            connection.setMacList("");
            connection.setKeyExchangeList("");
            connection.setPort(22);
            connection.setIdentityFile("");
            // All defaults share one try block. If one setter throws SqlException, the defaults
            // after it are not applied and the constructor still returns normally.
            connection.setConnectTimeout(60);
        } catch (SqlException e) {
            // defaults that cannot be applied are left as they are
        }
        // This runs only when the try block finishes or a SqlException was caught. Any other
        // exception leaves the flag set and aborts construction.
        connection.initializing = false;
    }

    public void setListener(ColumnSink3 listener) {
        this.listener = listener;
    }

    public String getHost() {
        return connection.getHost();
    }

    public void setHost(String host) {
        try {
            connection.setHost(host);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public boolean isConnected() {
        return connection.isConnected();
    }

    public void setStrictHostKey(boolean flag) {
        try {
            connection.setStrictHostKey(flag);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getUsername() {
        return connection.getUsername();
    }

    public int getConnectTimeout() {
        return connection.getConnectTimeout();
    }

    public void clearHostKeyVerifier() {
        try {
            connection.setFirewall((FirewallSettings) null);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void useDefaultHostKeyVerifier() {
        try {
            connection.setFirewall(new FirewallSettings());
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public boolean isProxyEnabled() {
        return connection.getFirewall().isAutoDetect();
    }

    public void setProxyEnabled(boolean flag) {
        try {
            connection.getFirewall().setAutoDetect(flag);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public int getProxyType() {
        return connection.getFirewall().getType();
    }

    /**
     * Maps the numeric proxy type to its name. The codes are not contiguous (SOCKS4A is 10), so
     * keep this switch and setProxyTypeName in step.
     */
    public String getProxyTypeName() {
        try {
            int value = getProxyType();
            switch (value) {
                 case 1 :
                     return "TUNNEL";
                 case 10 :
                     return "SOCKS4A";
                 case 3 :
                     return "SOCKS5";
                 case 2 :
                     return "SOCKS4";
                 case 0 :
                     return "NONE";
            default:
                // An unknown code is reported as an error rather than returned as a placeholder
                // name.
                throw new SqlException("The Enum value '" + value + "' is invalid.");
            }

        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void setProxyType(int value) {
        try {
            connection.getFirewall().setType(value);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Name matching ignores case. A null or unknown name is rejected before any change is made to
     * the firewall settings.
     */
    public void setProxyTypeName(String value) {
        try {
            if (value == null) {
                throw new SqlException("The Enum string value can't be null.");
            }
            if (value.equalsIgnoreCase("NONE")) {
                setProxyType(0);

            } else if (value.equalsIgnoreCase("TUNNEL")) {
                setProxyType(1);

            } else if (value.equalsIgnoreCase("SOCKS4")) {
                setProxyType(2);

            } else if (value.equalsIgnoreCase("SOCKS5")) {
                setProxyType(3);

            } else if (value.equalsIgnoreCase("SOCKS4A")) {
                setProxyType(10);

            } else {
                throw new SqlException("The Enum string value '" + value + "' is invalid.");
            }
            
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getProxyHost() {
        return connection.getFirewall().getHost();
    }

    public void setProxyHost(String host) {
        try {
            connection.getFirewall().setHost(host);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getProxyPassword() {
        return connection.getFirewall().getPassword();
    }

    public void setProxyPassword(String password) {
        try {
            connection.getFirewall().setPassword(password);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public int getProxyPort() {
        return connection.getFirewall().getPort();
    }

    public void setProxyPort(int port) {
        try {
            connection.getFirewall().setPort(port);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getProxyUser() {
        return connection.getFirewall().getUser();
    }

    public void setProxyUser(String user) {
        try {
            connection.getFirewall().setUser(user);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getLoginName() {
        return connection.getLoginName();
    }

    public void setLoginName(String name) {
        try {
            connection.setLoginName(name);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public int getRetryCount() {
        return connection.getRetryCount();
    }

    public void setRetryCount(int count) {
        try {
            connection.setRetryCount(count);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void clearPrivateKey() {
        try {
            connection.setKeyMaterial((CertificateHolder) null);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void resetPrivateKey() {
        try {
            connection.setKeyMaterial(new CertificateHolder());
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void setPrivateKeyText(String text) {
        try {
            connection.setKeyMaterial(new CertificateHolder(text));
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * The array is cloned so later changes by the caller do not reach the stored key material. A
     * null array is passed through as null.
     */
    public void setPrivateKeyBytes(byte[] bytes) {
        try {
            connection.setKeyMaterial(new CertificateHolder(bytes == null ? null : bytes.clone()));
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void setKeyCredentials(int method, String owner, String alias, String password) {
        try {
            connection.setKeyMaterial(
                new CertificateHolder(method, owner, alias, password));

        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void setKeyCredentialsWithPassphrase(int method, String owner, String alias, String password, String phrase) {
        try {
            connection.setKeyMaterial(new CertificateHolder(method, owner, alias, password, phrase));
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void setKeyCredentialsBytes(int method, String owner, String alias, byte[] bytes) {
        try {
            // Cloned for the same reason as setPrivateKeyBytes.
            connection.setKeyMaterial(
                new CertificateHolder(method, owner, alias, bytes == null ? null : bytes.clone())
            );
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void setKeyBytesCredentials(int code, byte[] bytes, String password, String phrase) {
        try {
            connection.setKeyMaterial(new CertificateHolder(code, bytes == null ? null : bytes.clone(), password, phrase));

        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void setKeyBytesCredentialsExtra(int code, byte[] bytes, String format, String password, String file) {
        try {
            connection.setKeyMaterial(new CertificateHolder(code, bytes == null ? null : bytes.clone(), format, password, file));
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Both arrays are cloned independently, and each may be null.
     */
    public void setKeyBytesPair(int code, byte[] bytes, String name, byte[] extra) {
        try {
            connection.setKeyMaterial(new CertificateHolder(code,
                bytes == null ? null : bytes.clone(), name, extra == null ? null : extra.clone()));
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getPrimaryLabel() {
        return connection.getPrimaryKeyMaterial().getLabel();
    }

    /**
     * The array from the key material is returned as given, with no copy made here.
     */
    public byte[] getPrimaryBytes() {
        return connection.getPrimaryKeyMaterial().getBytes();
    }

    public void setPrimaryBytes(byte[] bytes) {
        try {
            connection.getPrimaryKeyMaterial().setBytes(bytes == null ? null : bytes.clone());
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Only the range from start with the given length is copied. Range checking is left to
     * TextCodec.copySlice.
     */
    public void setPrimarySlice(byte[] fill, int start, int length) {
        try {
            connection.getPrimaryKeyMaterial().setBytes(TextCodec.copySlice(fill, start, length));
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void setPrimaryText(String text) {
        try {
            // Uses the platform default charset, unlike setHostKeyText, which uses the connection
            // charset. A null text throws NullPointerException, which is not wrapped.
            connection.getPrimaryKeyMaterial().setBytes(text.getBytes());
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getPrimaryTextValue() {
        return connection.getPrimaryKeyMaterial().getTextValue();
    }

    public String getPrimaryComment() {
        return connection.getPrimaryKeyMaterial().getComment();
    }

    public void setPrimaryPassphrase(String value) {
        try {
            connection.getPrimaryKeyMaterial().setPassphrase(value);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getPrimaryFormatName() {
        return connection.getPrimaryKeyMaterial().getFormatName();
    }

    public String getPrimaryFingerprint() {
        return connection.getPrimaryKeyMaterial().getFingerprint();
    }

    public String getPrimaryAlias() {
        return connection.getPrimaryKeyMaterial().getAlias();
    }

    public void setPrimaryAlias(String alias) {
        try {
            connection.getPrimaryKeyMaterial().setAlias(alias);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getPrimarySubject() {
        return connection.getPrimaryKeyMaterial().getSubject();
    }

    public boolean isPrimaryEncrypted() {
        return connection.getPrimaryKeyMaterial().isEncrypted();
    }

    public String getPrimaryIssuer() {
        return connection.getPrimaryKeyMaterial().getIssuer();
    }

    public String getPrimarySerial() {
        return connection.getPrimaryKeyMaterial().getSerial();
    }

    public String getPrimaryOwner() {
        return connection.getPrimaryKeyMaterial().getOwner();
    }

    public void setPrimaryOwner(String owner) {
        try {
            connection.getPrimaryKeyMaterial().setOwner(owner);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public int getPrimaryVersion() {
        return connection.getPrimaryKeyMaterial().getVersion();
    }

    public String getPrimaryKeyType() {
        return connection.getPrimaryKeyMaterial().getPublicKeyAlgorithm();
    }

    public String getPrimaryExtra() {
        return connection.getPrimaryKeyMaterial().getExtra();
    }

    public byte[] getPrimaryPublicBytes() {
        return connection.getPrimaryKeyMaterial().getPublicBytes();
    }

    public void setPrimaryPublicBytes(byte[] value) {
        try {
            connection.getPrimaryKeyMaterial().setPublicBytes(value == null ? null : value.clone());
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void setPrimaryPublicSlice(byte[] fill, int start, int size) {
        try {
            connection.getPrimaryKeyMaterial().setPublicBytes(TextCodec.copySlice(fill, start, size));
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void setPrimaryPublicText(String text) {
        try {
            connection.getPrimaryKeyMaterial().setPublicBytes(text.getBytes());
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getPrimaryPublicString() {
        return connection.getPrimaryKeyMaterial().getPublicText();
    }

    public void setPrimaryPublicValue(String value) {
        try {
            connection.getPrimaryKeyMaterial().setPublicValue(value);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public int getPrimaryFileType() {
        return connection.getPrimaryKeyMaterial().getFileType();
    }

    /**
     * Maps the numeric file type to its name. AUTO is 99, and P7BFILE/P7BBLOB and
     * SSHPUBLIC_KEY_FILE are not in name order (11, 12, 13). Keep this switch and
     * setPrimaryFileTypeName in step.
     */
    public String getPrimaryFileTypeName() {
        try {
            int value = getPrimaryFileType();
            switch (value) {
                 case 99 :
                     return "AUTO";
                 case 0 :
                     return "USER";
                 case 1 :
                     return "MACHINE";
                 case 2 :
                     return "PFXFILE";
                 case 3 :
                     return "PFXBLOB";
                 case 4 :
                     return "JKSFILE";
                 case 5 :
                     return "JKSBLOB";
                 case 6 :
                     return "PEMKEY_FILE";
                 case 7 :
                     return "PEMKEY_BLOB";
                 case 8 :
                     return "PUBLIC_KEY_FILE";
                 case 9 :
                     return "PUBLIC_KEY_BLOB";
                 case 10 :
                     return "SSHPUBLIC_KEY_BLOB";
                 case 12 :
                     return "P7BBLOB";
                 case 11 :
                     return "P7BFILE";
                 case 14 :
                     return "PPKFILE";
                 case 15 :
                     return "PPKBLOB";
                 case 13 :
                     return "SSHPUBLIC_KEY_FILE";
                 case 16 :
                     return "XMLFILE";
                 case 17 :
                     return "XMLBLOB";
                 case 18 :
                     return "JWKFILE";
                 case 19 :
                     return "JWKBLOB";
                 case 20 :
                     return "SECURITY_KEY";
                 case 21 :
                     return "BCFKSFILE";
                 case 22 :
                     return "BCFKSBLOB";
                 default:
                     throw new SqlException("The Enum value '" + value + "' is invalid.");
            }

        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void setPrimaryFileType(int kind) {
        try {
            connection.getPrimaryKeyMaterial().setFileType(kind);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Inverse of getPrimaryFileTypeName, matched without regard to case. A null or unknown name
     * throws before the key material is touched.
     */
    public void setPrimaryFileTypeName(String kind) {
        try {
            if (kind == null) {
                throw new SqlException("The Enum string value can't be null.");
            }
            if (kind.equalsIgnoreCase("AUTO")) {
                setPrimaryFileType(99);

            } else if (kind.equalsIgnoreCase("USER")) {
                setPrimaryFileType(0);

            } else if (kind.equalsIgnoreCase("MACHINE")) {
                setPrimaryFileType(1);

            } else if (kind.equalsIgnoreCase("PFXFILE")) {
                setPrimaryFileType(2);

            } else if (kind.equalsIgnoreCase("PFXBLOB")) {
                setPrimaryFileType(3);

            } else if (kind.equalsIgnoreCase("JKSFILE")) {
                setPrimaryFileType(4);

            } else if (kind.equalsIgnoreCase("JKSBLOB")) {
                setPrimaryFileType(5);

            } else if (kind.equalsIgnoreCase("PEMKEY_FILE")) {
                setPrimaryFileType(6);

            } else if (kind.equalsIgnoreCase("PEMKEY_BLOB")) {
                setPrimaryFileType(7);

            } else if (kind.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
                setPrimaryFileType(8);

            } else if (kind.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
                setPrimaryFileType(9);

            } else if (kind.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
                setPrimaryFileType(10);

            } else if (kind.equalsIgnoreCase("P7BBLOB")) {
                setPrimaryFileType(12);

            } else if (kind.equalsIgnoreCase("P7BFILE")) {
                setPrimaryFileType(11);

            } else if (kind.equalsIgnoreCase("PPKFILE")) {
                setPrimaryFileType(14);

            } else if (kind.equalsIgnoreCase("PPKBLOB")) {
                setPrimaryFileType(15);

            } else if (kind.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
                setPrimaryFileType(13);

            } else if (kind.equalsIgnoreCase("XMLFILE")) {
                setPrimaryFileType(16);

            } else if (kind.equalsIgnoreCase("XMLBLOB")) {
                setPrimaryFileType(17);

            } else if (kind.equalsIgnoreCase("JWKFILE")) {
                setPrimaryFileType(18);

            } else if (kind.equalsIgnoreCase("JWKBLOB")) {
                setPrimaryFileType(19);

            } else if (kind.equalsIgnoreCase("SECURITY_KEY")) {
                setPrimaryFileType(20);

            } else if (kind.equalsIgnoreCase("BCFKSFILE")) {
                setPrimaryFileType(21);

            } else if (kind.equalsIgnoreCase("BCFKSBLOB")) {
                setPrimaryFileType(22);

            } else {
                throw new SqlException("The Enum string value '" + kind + "' is invalid.");
            }

        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getPrimaryPassword() {
        return connection.getPrimaryKeyMaterial().getPassword();
    }

    public void setPrimaryPassword(String password) {
        try {
            connection.getPrimaryKeyMaterial().setPassword(password);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getPrimaryProvider() {
        return connection.getPrimaryKeyMaterial().getProvider();
    }

    public String getPrimaryCertificate() {
        return connection.getPrimaryKeyMaterial().getCertificate();
    }

    public String getPrimaryChain() {
        return connection.getPrimaryKeyMaterial().getChainText();
    }

    public String getPrimaryCipher() {
        return connection.getPrimaryKeyMaterial().getCipher();
    }

    public String getPrimaryDigest() {
        return connection.getPrimaryKeyMaterial().getDigest();
    }

    public void setPrimaryCipher(String value) {
        try {
            connection.getPrimaryKeyMaterial().setCipher(value);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public int getPrimaryKeySize() {
        return connection.getPrimaryKeyMaterial().getKeyLength();
    }

    public void setPrimaryKeySize(int size) {
        try {
            connection.getPrimaryKeyMaterial().setKeyLength(size);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getPrimaryKeyName() {
        return connection.getPrimaryKeyMaterial().getName();
    }

    public int getAuthMethod() {
        return connection.getAuthMethod();
    }

    /**
     * The name returned for code 5 is spelled GSSAPIWITH_MIC, without the underscore used in the
     * constant AUTH_GSSAPI_WITH_MIC. setAuthMethodName accepts only this spelling.
     */
    public String getAuthMethodName() {
        try {
            int code = getAuthMethod();
            switch (code) {
                case 5:
                    return "GSSAPIWITH_MIC";
                 case 1 :
                     return "MULTI_FACTOR";
                 case 4 :
                     return "KEYBOARD_INTERACTIVE";
                 case 6 :
                     return "CUSTOM";
                 case 2 :
                     return "PASSWORD";
                 case 3 :
                     return "PUBLIC_KEY";
                 case 0 :
                     return "NONE";
            default:
                throw new SqlException("The Enum value '" + code + "' is invalid.");
            }

        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void setAuthMethod(int method) {
        try {
            connection.setAuthMethod(method);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Inverse of getAuthMethodName. The accepted strings are the ones returned there, matched
     * without regard to case.
     */
    public void setAuthMethodName(String text) {
        try {
            if (text == null) {
                throw new SqlException("The Enum string value can't be null.");
            }
            if (text.equalsIgnoreCase("GSSAPIWITH_MIC")) {
                setAuthMethod(5);

            } else if (text.equalsIgnoreCase("MULTI_FACTOR")) {
                setAuthMethod(1);

            } else if (text.equalsIgnoreCase("KEYBOARD_INTERACTIVE")) {
                setAuthMethod(4);

            } else if (text.equalsIgnoreCase("CUSTOM")) {
                setAuthMethod(6);

            } else if (text.equalsIgnoreCase("PASSWORD")) {
                setAuthMethod(2);

            } else if (text.equalsIgnoreCase("PUBLIC_KEY")) {
                setAuthMethod(3);

            } else if (text.equalsIgnoreCase("NONE")) {
                setAuthMethod(0);

            } else {
                throw new SqlException("The Enum string value '" + text + "' is invalid.");
            }

        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void clearAuthKey() {
        try {
            connection.setAuthKey((CertificateHolder) null);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void resetAuthKey() {
        try {
            connection.setAuthKey(new CertificateHolder());
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void setAuthKeyText(String text) {
        try {
            connection.setAuthKey(new CertificateHolder(text));
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Cloned so the caller keeps ownership of its array.
     */
    public void setAuthKeyBytes(byte[] bytes) {
        try {
            connection.setAuthKey(new CertificateHolder(bytes == null ? null : bytes.clone()));
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void setAuthKeyCredentials(int method, String owner, String alias, String password) {
        try {
            connection.setAuthKey(new CertificateHolder(method, owner, alias, password));

        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void setAuthKeyCredentialsWithPassphrase(int method, String owner, String alias, String password, String phrase) {
        try {
            connection.setAuthKey(new CertificateHolder(method, owner, alias, password, phrase));
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void setAuthKeyCredentialsBytes(int code, String name, String alias, byte[] bytes) {
        try {
            connection.setAuthKey(new CertificateHolder(code, name, alias, bytes == null ? null : bytes.clone()));
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void setAuthKeyBytesCredentials(int code, byte[] bytes, String name, String alias) {
        try {
            connection.setAuthKey(new CertificateHolder(code, bytes == null ? null : bytes.clone(), name, alias));
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void setAuthKeyBytesCredentialsExtra(int code, byte[] bytes, String name, String alias, String extra) {
        try {
            connection.setAuthKey(new CertificateHolder(code, bytes == null ? null : bytes.clone(), name, alias, extra));
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void setAuthKeyBytesPair(int code, byte[] bytes, String name, byte[] extra) {
        try {
            connection.setAuthKey(new CertificateHolder(code,
                bytes == null ? null : bytes.clone(), name, extra == null ? null : extra.clone()));
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getSecondaryLabel() {
        return connection.getSecondaryKeyMaterial().getLabel();
    }

    public byte[] getSecondaryBytes() {
        return connection.getSecondaryKeyMaterial().getBytes();
    }

    public void setSecondaryBytes(byte[] bytes) {
        try {
            connection.getSecondaryKeyMaterial().setBytes(bytes == null ? null :bytes.clone());
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void setSecondarySlice(byte[] bytes, int start, int size) {
        try {
            connection.getSecondaryKeyMaterial().setBytes(TextCodec.copySlice(bytes, start, size));
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Platform default charset is used here as well. A null text throws an unwrapped
     * NullPointerException.
     */
    public void setSecondaryText(String text) {
        try {
            connection.getSecondaryKeyMaterial().setBytes(text.getBytes());
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getSecondaryTextValue() {
        return connection.getSecondaryKeyMaterial().getTextValue();
    }

    public String getSecondaryComment() {
        return connection.getSecondaryKeyMaterial().getComment();
    }

    public void setSecondaryPassphrase(String value) {
        try {
            connection.getSecondaryKeyMaterial().setPassphrase(value);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getSecondaryFormatName() {
        return connection.getSecondaryKeyMaterial().getFormatName();
    }

    public String getSecondaryFingerprint() {
        return connection.getSecondaryKeyMaterial().getFingerprint();
    }

    public String getSecondaryAlias() {
        return connection.getSecondaryKeyMaterial().getAlias();
    }

    public void setSecondaryAlias(String alias) {
        try {
            connection.getSecondaryKeyMaterial().setAlias(alias);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getSecondarySubject() {
        return connection.getSecondaryKeyMaterial().getSubject();
    }

    public boolean isSecondaryEncrypted() {
        return connection.getSecondaryKeyMaterial().isEncrypted();
    }

    public String getSecondaryIssuer() {
        return connection.getSecondaryKeyMaterial().getIssuer();
    }

    public String getSecondarySerial() {
        return connection.getSecondaryKeyMaterial().getSerial();
    }

    public String getSecondaryOwner() {
        return connection.getSecondaryKeyMaterial().getOwner();
    }

    public void setSecondaryOwner(String owner) {
        try {
            connection.getSecondaryKeyMaterial().setOwner(owner);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public int getSecondaryVersion() {
        return connection.getSecondaryKeyMaterial().getVersion();
    }

    public String getSecondaryKeyType() {
        return connection.getSecondaryKeyMaterial().getPublicKeyAlgorithm();
    }

    public String getSecondaryExtra() {
        return connection.getSecondaryKeyMaterial().getExtra();
    }

    public byte[] getSecondaryPublicBytes() {
        return connection.getSecondaryKeyMaterial().getPublicBytes();
    }

    public void setSecondaryPublicBytes(byte[] bytes) {
        try {
            connection.getSecondaryKeyMaterial().setPublicBytes(bytes == null ? null : bytes.clone());
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void setSecondaryPublicSlice(byte[] bytes, int start, int size) {
        try {
            connection.getSecondaryKeyMaterial().setPublicBytes(TextCodec.copySlice(bytes, start, size));
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void setSecondaryPublicText(String text) {
        try {
            connection.getSecondaryKeyMaterial().setPublicBytes(text.getBytes());
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getSecondaryPublicString() {
        return connection.getSecondaryKeyMaterial().getPublicText();
    }

    public void setSecondaryPublicValue(String value) {
        try {
            connection.getSecondaryKeyMaterial().setPublicValue(value);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public int getSecondaryFileType() {
        return connection.getSecondaryKeyMaterial().getFileType();
    }

    /**
     * Same code table as getPrimaryFileTypeName. Any change must be made in both places and in
     * both name setters.
     */
    public String getSecondaryFileTypeName() {
        try {
            int value = getSecondaryFileType();
            switch (value) {
                 case 99 :
                     return "AUTO";
                 case 0 :
                     return "USER";
                 case 1 :
                     return "MACHINE";
                 case 2 :
                     return "PFXFILE";
                 case 3 :
                     return "PFXBLOB";
                 case 4 :
                     return "JKSFILE";
                 case 5 :
                     return "JKSBLOB";
                 case 6 :
                     return "PEMKEY_FILE";
                 case 7 :
                     return "PEMKEY_BLOB";
                 case 8 :
                     return "PUBLIC_KEY_FILE";
                 case 9 :
                     return "PUBLIC_KEY_BLOB";
                 case 10 :
                     return "SSHPUBLIC_KEY_BLOB";
                 case 12 :
                     return "P7BBLOB";
                 case 11 :
                     return "P7BFILE";
                 case 14 :
                     return "PPKFILE";
                 case 15 :
                     return "PPKBLOB";
                 case 13 :
                     return "SSHPUBLIC_KEY_FILE";
                 case 16 :
                     return "XMLFILE";
                 case 17 :
                     return "XMLBLOB";
                 case 18 :
                     return "JWKFILE";
                 case 19 :
                     return "JWKBLOB";
                 case 20 :
                     return "SECURITY_KEY";
                 case 21 :
                     return "BCFKSFILE";
                 case 22 :
                     return "BCFKSBLOB";
                 default:
                     throw new SqlException("The Enum value '" + value + "' is invalid.");
            }

        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void setSecondaryFileType(int kind) {
        try {
            connection.getSecondaryKeyMaterial().setFileType(kind);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Same name table as setPrimaryFileTypeName, applied to the secondary key material.
     */
    public void setSecondaryFileTypeName(String text) {
        try {
            if (text == null) {
                throw new SqlException("The Enum string value can't be null.");
            }
            if (text.equalsIgnoreCase("AUTO")) {
                setSecondaryFileType(99);

            } else if (text.equalsIgnoreCase("USER")) {
                setSecondaryFileType(0);

            } else if (text.equalsIgnoreCase("MACHINE")) {
                setSecondaryFileType(1);

            } else if (text.equalsIgnoreCase("PFXFILE")) {
                setSecondaryFileType(2);

            } else if (text.equalsIgnoreCase("PFXBLOB")) {
                setSecondaryFileType(3);

            } else if (text.equalsIgnoreCase("JKSFILE")) {
                setSecondaryFileType(4);

            } else if (text.equalsIgnoreCase("JKSBLOB")) {
                setSecondaryFileType(5);

            } else if (text.equalsIgnoreCase("PEMKEY_FILE")) {
                setSecondaryFileType(6);

            } else if (text.equalsIgnoreCase("PEMKEY_BLOB")) {
                setSecondaryFileType(7);

            } else if (text.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
                setSecondaryFileType(8);

            } else if (text.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
                setSecondaryFileType(9);

            } else if (text.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
                setSecondaryFileType(10);

            } else if (text.equalsIgnoreCase("P7BBLOB")) {
                setSecondaryFileType(12);

            } else if (text.equalsIgnoreCase("P7BFILE")) {
                setSecondaryFileType(11);

            } else if (text.equalsIgnoreCase("PPKFILE")) {
                setSecondaryFileType(14);

            } else if (text.equalsIgnoreCase("PPKBLOB")) {
                setSecondaryFileType(15);

            } else if (text.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
                setSecondaryFileType(13);

            } else if (text.equalsIgnoreCase("XMLFILE")) {
                setSecondaryFileType(16);

            } else if (text.equalsIgnoreCase("XMLBLOB")) {
                setSecondaryFileType(17);

            } else if (text.equalsIgnoreCase("JWKFILE")) {
                setSecondaryFileType(18);

            } else if (text.equalsIgnoreCase("JWKBLOB")) {
                setSecondaryFileType(19);

            } else if (text.equalsIgnoreCase("SECURITY_KEY")) {
                setSecondaryFileType(20);

            } else if (text.equalsIgnoreCase("BCFKSFILE")) {
                setSecondaryFileType(21);

            } else if (text.equalsIgnoreCase("BCFKSBLOB")) {
                setSecondaryFileType(22);

            } else {
                throw new SqlException("The Enum string value '" + text + "' is invalid.");
            }

        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getSecondaryPassword() {
        return connection.getSecondaryKeyMaterial().getPassword();
    }

    public void setSecondaryPassword(String password) {
        try {
            connection.getSecondaryKeyMaterial().setPassword(password);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getSecondaryProvider() {
        return connection.getSecondaryKeyMaterial().getProvider();
    }

    public String getSecondaryCertificate() {
        return connection.getSecondaryKeyMaterial().getCertificate();
    }

    public String getSecondaryChain() {
        return connection.getSecondaryKeyMaterial().getChainText();
    }

    public String getSecondaryCipher() {
        return connection.getSecondaryKeyMaterial().getCipher();
    }

    public String getSecondaryDigest() {
        return connection.getSecondaryKeyMaterial().getDigest();
    }

    public void setSecondaryCipher(String value) {
        try {
            connection.getSecondaryKeyMaterial().setCipher(value);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public int getSecondaryKeySize() {
        return connection.getSecondaryKeyMaterial().getKeyLength();
    }

    public void setSecondaryKeySize(int size) {
        try {
            connection.getSecondaryKeyMaterial().setKeyLength(size);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Returns the secondary key material's name value under the name Curve.
     */
    public String getSecondaryCurve() {
        return connection.getSecondaryKeyMaterial().getName();
    }

    public String getServerBanner() {
        return connection.getServerBanner();
    }

    public void setCompressionList(String list) {
        try {
            connection.setCompressionList(list);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getCompressionList() {
        return connection.getCompressionList();
    }

    public void setCipherList(String text) {
        try {
            connection.setCipherList(text);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getCipherList() {
        return connection.getCipherList();
    }

    public void setMacList(String list) {
        try {
            connection.setMacList(list);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getMacList() {
        return connection.getMacList();
    }

    public void setKeyExchangeList(String text) {
        try {
            connection.setKeyExchangeList(text);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public int getPort() {
        return connection.getPort();
    }

    public void setPort(int port) {
        try {
            connection.setPort(port);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getIdentityFile() {
        return connection.getIdentityFile();
    }

    public void setIdentityFile(String text) {
        try {
            connection.setIdentityFile(text);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void setHostKeyBytes(byte[] bytes) {
        try {
            connection.setHostKeyBytes(bytes == null ? null : bytes.clone());
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void setHostKeySlice(byte[] bytes, int start, int size) {
        try {
            connection.setHostKeyBytes(TextCodec.copySlice(bytes, start, size));
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Converted with the connection's charset, so the resulting bytes depend on that setting at
     * call time.
     */
    public void setHostKeyText(String text) {
        try {
            connection.setHostKeyBytes(
                TextCodec.getBytesCharset(text, connection.getCharset()));
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public int getHostKeyLength() {
        return connection.getHostKeyLength();
    }

    public void setConnectTimeout(int value) {
        try {
            connection.setConnectTimeout(value);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String translateName(String text) {
        try {
            return connection.translateName(text);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public byte[] decodeBytes(String text) {
        try {
            return connection.decodeText(text);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void clearOptions() {
        try {
            connection.clearOptions();
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String bytesToText(byte[] value) {
        try {
            return connection.bytesToText(value);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void connectTo(String procedure) {
        try {
            connection.connectTo(procedure);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String encryptToText(byte[] value, String text) {
        try {
            return connection.toText(value, text);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public byte[] encryptBytes(byte[] value, String text) {
        try {
            return connection.toBytes(value, text);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void openSession() {
        try {
            connection.openSession();
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void authenticate() {
        try {
            connection.authenticate();
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void sendBytes(byte[] bytes) {
        try {
            connection.write(bytes);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public byte[] processBytes(byte[] bytes, String text, String flag) {
        try {
            return connection.process(bytes, text, flag);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void closeSession() {
        try {
            connection.closeSession();
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void forwardPort(String host, int port) {
        try {
            connection.forwardPort(host, port);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Null-checked because this may run on an instance whose field was never assigned.
     */
    public void close() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * All callbacks below drop the event silently when no listener is set.
     */
    @Override
    public void writeEntry(int value, String status) {
        if (this.listener != null) {
            this.listener.setName(value, status);
        }
    }

    /**
     * Not an override. It forwards to the listener's onMessage variant that takes the status
     * first.
     */
    public void notifyNamed(String status, int value, String name) {
        if (this.listener != null) {
            this.listener.setValue(status, value, name);
        }
    }

    @Override
    public void writeLine(int value, String text) {
        if (listener != null) {
            this.listener.setType(value, text);
        }
    }

    @Override
    public void writeBlock(int value, String text) {
        if (listener != null) {
            this.listener.setSize(value, text);
        }
    }

    @Override
    public void writeField(int value, String text, String name) {
        if (listener != null) {
            this.listener.setDetail(value, text, name);
        }
    }

    @Override
    public void writeLines(String[] args) {
        if (listener != null) {
            this.listener.setNames(args);
        }
    }

    @Override
    public void writeRecord(String name, String text, String status,
        String[] args, boolean flag) {

        if (listener != null) {
            listener.addColumn(name, text, status, args, flag);
        }
    }

    /**
     * The args array is passed by reference, so values the listener writes into it are seen by the
     * channel.
     */
    @Override
    public void writeBlob(byte[] bytes, String text, String flag, String name, String alias, String extra, boolean[] args) {
        if (listener != null) {
            listener.addBinaryColumn(bytes, text, flag, name, alias, extra, args);
        }
    }

    @Override
    public void writeHeader(String value) {
        if (listener != null) {
            listener.setCatalog(value);
        }
    }

    @Override
    public void writeBytes(byte[] key) {
        if (listener != null) {
            listener.setData(key);
        }
    }

    @Override
    public void writeChunk(byte[] bytes) {
        if (listener != null) {
            listener.appendData(bytes);
        }
    }
}
