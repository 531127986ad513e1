package WelveVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.DSAPublicKey;
import java.util.Base64;

import org.junit.Test;

/**
 * DSA signatures as CryptoFactory makes and checks them, and a DSA public key read from PEM by
 * the key object of the DSA component.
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
}
