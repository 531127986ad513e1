/*
 * Wraps one SlotBase object and forwards each call to it, casting it to BcfipsCrypto when
 * Constants.fipsMode is set and to EcKeyEngine otherwise. The delegate passed in must therefore
 * match the mode in effect at each call, or the cast throws ClassCastException. Most methods have
 * a branch for each engine, passing the same arguments to that engine's method. Some operations
 * exist only on the non-FIPS path: they call checkFipsSupport first and throw SqlException in FIPS
 * mode. The pre-hash, CNG and cofactor-check setters silently do nothing under FIPS, and their
 * getters return fixed values there.
 */
package WelveVex;

class CipherDelegate {
    private SlotBase delegate = null;

    CipherDelegate(SlotBase delegate) {
        this.delegate = delegate;
    }

    protected SlotBase getDelegate() {
        return this.delegate;
    }

    /**
     * The argument is forwarded unchanged to the engine's curve setter, and getBlockSize reads it
     * back through the matching getter.
     */
    public void setBlockSize(int curve) {
        if (Constants.fipsMode) {
            ((BcfipsCrypto) this.delegate).setCurveId(curve);
        } else {
            ((EcKeyEngine) this.delegate).setCurve(curve);
        }
    }

    public int getBlockSize() {
        if (Constants.fipsMode) {
            return ((BcfipsCrypto) this.delegate).getCurveId();
        } else {
            return ((EcKeyEngine) this.delegate).getCurve();
        }
    }

    /**
     * Clears the key material held by whichever engine the current mode selects.
     */
    public void reset() {
        if (Constants.fipsMode) {
            ((BcfipsCrypto) this.delegate).clearKeys();
        } else {
            ((EcKeyEngine) this.delegate).clearKey();
        }
    }

    /**
     * Non-FIPS only: the bytes are handed to the engine as a key blob import.
     */
    public void updateAad(byte[] aad) {
        checkFipsSupport();
        ((EcKeyEngine) this.delegate).importKeyBlob(aad);
    }

    /**
     * In FIPS mode the exported key is cast to CurveKeyPair, so an export of any other type throws
     * ClassCastException here.
     */
    public CurveKeyPair getCipherParams(boolean encryptMode) throws ProviderException {
        if (Constants.fipsMode) {
            return (CurveKeyPair) ((BcfipsCrypto) this.delegate).exportKey(encryptMode);
        } else {
            return ((EcKeyEngine) this.delegate).copyKey(encryptMode);
        }
    }

    public byte[] finishBlock(boolean encrypt, boolean padding) {
        checkFipsSupport();
        return ((EcKeyEngine) this.delegate).exportBlob(encrypt, padding);
    }

    public void updatePayload(byte[] aad) {
        checkFipsSupport();
        ((EcKeyEngine) this.delegate).setContext(aad);
    }

    /**
     * Always false under FIPS, which matches setPadding ignoring requests in that mode.
     */
    public boolean isPaddingEnabled() {
        if (Constants.fipsMode) {
            return false;
        } else {
            return ((EcKeyEngine) this.delegate).isPreHash();
        }
    }

    /**
     * Ignored under FIPS; otherwise sets the engine's pre-hash flag, which isPaddingEnabled reads
     * back.
     */
    public void setPadding(boolean bRequest) {
        if (Constants.fipsMode) {
            return;
        } else {
            ((EcKeyEngine) this.delegate).setPreHash(bRequest);
        }

    }

    public void setRandomIv(boolean bRequest) {
        if (Constants.fipsMode) {
            return;
        } else {
            ((EcKeyEngine) this.delegate).setCng(bRequest);
        }

    }

    public void setKeyWrap(boolean bRequest) {
        if (Constants.fipsMode) {
            return;
        } else {
            ((EcKeyEngine) this.delegate).setCofactorCheck(bRequest);
        }

    }

    /**
     * Always true under FIPS; otherwise reports the cofactor-check flag set through setKeyWrap.
     */
    public boolean isSupported() {
        if (Constants.fipsMode) {
            return true;
        } else {
            return ((EcKeyEngine) this.delegate).isCofactorCheck();
        }
    }

    public void setCipherParams(CurveKeyPair cipherParams) throws ProviderException {
        if (Constants.fipsMode) {
            ((BcfipsCrypto) this.delegate).importKey(cipherParams);
        } else {
            ((EcKeyEngine) this.delegate).importKey(cipherParams);
        }
    }

    public void setKeySize(int keySize) {
        if (Constants.fipsMode) {
            ((BcfipsCrypto) this.delegate).setSignatureFormat(keySize);
        } else {
            ((EcKeyEngine) this.delegate).setMode(keySize);
        }
    }

    public byte[] encryptBlock(byte[] data) throws ProviderException {
        if (Constants.fipsMode) {
            // The FIPS engine's signHash takes a second string argument that the other engine's
            // signHash lacks; verifyDigest forwards in the same way.
            return ((BcfipsCrypto) this.delegate).signHash(data, "");
        } else {
            return ((EcKeyEngine) this.delegate).signHash(data);
        }
    }

    public boolean verifyDigest(byte[] data, byte[] sig) throws ProviderException {
        if (Constants.fipsMode) {
            return ((BcfipsCrypto) this.delegate).verifyHash(data, "", sig);
        } else {
            return ((EcKeyEngine) this.delegate).verifyHash(data, sig);
        }
    }

    /**
     * Both branches pass the same seven arguments to deriveKeyWithKdf, so only the engine type
     * differs.
     */
    public byte[] exportKeyWithSpec(CurveKeyPair privateKey, String kwAlg, byte[] encryptedKeyType, byte[] encryptedKeyVal,
            byte[] encryptedKeyLen, byte[] privateKeyLen, byte[] usageLimit) throws ProviderException {
        if (Constants.fipsMode) {
            return ((BcfipsCrypto) this.delegate).deriveKeyWithKdf(privateKey, kwAlg, encryptedKeyType, encryptedKeyVal,
                    encryptedKeyLen, privateKeyLen, usageLimit);
        } else {
            return ((EcKeyEngine) this.delegate).deriveKeyWithKdf(privateKey, kwAlg, encryptedKeyType, encryptedKeyVal,
                    encryptedKeyLen, privateKeyLen, usageLimit);
        }
    }

    public byte[] exportKeyWithMode(CurveKeyPair privateKey, int wrappedKeyVal, byte[] wrappedKeyLen, byte[] privateKeyLen,
            byte[] usageLimit) throws ProviderException {
        if (Constants.fipsMode) {
            return ((BcfipsCrypto) this.delegate).deriveKey(privateKey, wrappedKeyVal, wrappedKeyLen, privateKeyLen, usageLimit);
        } else {
            return ((EcKeyEngine) this.delegate).deriveKey(privateKey, wrappedKeyVal, wrappedKeyLen, privateKeyLen, usageLimit);
        }
    }

    /**
     * Non-FIPS only: forwards to the engine's signEd, and verifyMac likewise forwards to verifyEd.
     */
    public byte[] decryptBlock(byte[] data) throws ProviderException {
        checkFipsSupport();
        return ((EcKeyEngine) this.delegate).signEd(data);
    }

    public boolean verifyMac(byte[] data, byte[] tag) throws ProviderException {
        checkFipsSupport();
        return ((EcKeyEngine) this.delegate).verifyEd(data, tag);
    }

    /**
     * Throws when running in FIPS mode, where the operation is not available.
     */
    void checkFipsSupport() {
        if (Constants.fipsMode) {
            throw new SqlException(
                    "FIPS does not support this algorithm.");
        }
    }
}
