package WelveVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.util.Base64;

import org.junit.Test;

/**
 * DSA signatures as CryptoFactory makes and checks them, a DSA public key read from PEM by
 * the key object of the DSA component, an RSA private key exported as it was imported, and the key
 * algorithm that a PKCS #12 store gives for a certificate it doesn't hold.
 */
public class DsaSignatureTest {

    @Test
    public void signatureOverASha256HashWithA160BitSubgroupVerifies() throws Exception {
        DsaKey key = new DsaSigner().openBlock(true);
        byte[] data = "order 12".getBytes("UTF-8");
        byte[] signature = CryptoFactory.sign(key, data, "SHA256");
        assertTrue(CryptoFactory.verify(key, signature, data, "SHA256"));
    }

    @Test
    public void publicKeyReadFromPemIsKept() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        DsaKey2 key = new DsaKey2();
        key.setPublicKey("-----BEGIN PUBLIC KEY-----\r\n"
            + Base64.getMimeEncoder().encodeToString(pair.getPublic().getEncoded()) + "\r\n-----END PUBLIC KEY-----\r\n");
        assertEquals(((DSAPublicKey) pair.getPublic()).getY(), new BigInteger(1, key.getPublicValue()));
    }

    @Test
    public void rsaPrivateKeyWithoutPublicExponentIsExportedAsImported() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        RSAPrivateKey privateKey = (RSAPrivateKey) generator.generateKeyPair().getPrivate();
        RsaKeyData data = new RsaKeyData();
        data.modulus = privateKey.getModulus().toByteArray();
        data.privateExponent = privateKey.getPrivateExponent().toByteArray();
        RsaEngine2 engine = new RsaEngine2();
        engine.importKey(data);
        RsaKeyData exported = engine.exportKey(true, false);
        assertEquals(privateKey.getModulus(), new BigInteger(1, exported.modulus));
        assertEquals(privateKey.getPrivateExponent(), new BigInteger(1, exported.privateExponent));
        try {
            engine.wrapKey(new byte[16], false, null, null, null);
            fail("wrapped to a key that was not imported");
        } catch (ProviderException expected) {
        }
        assertEquals(privateKey.getPrivateExponent(), new BigInteger(1, engine.exportKey(true, false).privateExponent));
    }

    @Test
    public void aPkcs12StoreWithoutAMatchingCertificateGivesNoKeyAlgorithm() throws Exception {
        Pkcs12KeyStore store = new Pkcs12KeyStore();
        store.storeEntry(0, new byte[0], "");
        assertEquals("", store.encodeValue("CN=Nobody", new byte[0]));
    }
}
