package WelveVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The service metadata lookup reads an SMP reply (a body preset with the Response setting, so no
 * request is sent): its processes and endpoints, a signed reply's inner metadata, and a redirect
 * the listener may refuse. The TEA key engine's algorithm sets the key size of its key.
 */
public class ServiceMetadataLookupTest {

    private static final String METADATA = "<ServiceMetadata><ServiceInformation>"
        + "<ParticipantIdentifier scheme=\"iso6523-actorid-upis\">0088:123</ParticipantIdentifier>"
        + "<DocumentIdentifier scheme=\"busdox-docid-qns\">invoice</DocumentIdentifier><ProcessList>"
        + "<Process><ProcessIdentifier scheme=\"cenbii-procid-ubl\">billing</ProcessIdentifier><ServiceEndpointList>"
        + "<Endpoint transportProfile=\"peppol-transport-as4-v2_0\"><EndpointURI>https://ap.example/as4</EndpointURI>"
        + "<RequireBusinessLevelSignature>TRUE</RequireBusinessLevelSignature><Certificate>AQID</Certificate></Endpoint>"
        + "<Endpoint transportProfile=\"busdox-transport-as2\"><EndpointReference><Address>https://ap.example/as2</Address>"
        + "</EndpointReference></Endpoint></ServiceEndpointList></Process></ProcessList></ServiceInformation></ServiceMetadata>";

    static class Events implements ClientEventListener {
        final List<String> seen = new ArrayList<String>();
        boolean acceptRedirect = true;
        public void notifyTriple(String s1, String s2, String s3) { seen.add("group " + s1); }
        public void notifyBytes(String name, String value, byte[] data) { seen.add("payload " + name + " " + value + " " + data.length); }
        public void notifyIntString(int code, String text) { seen.add("error " + code); }
        public void notifyIntStringPair(int code, String first, String second) { }
        public void notifySixStrings(String a, String b, String c, String d, String e, String f) { seen.add("endpoint " + a + " " + c + " " + e); }
        public void notifyBooleans(String name, boolean[] flags) { seen.add("redirect " + name); flags[0] = acceptRedirect; }
        public void notifyBytesWithFlags(byte[] data, String a, String b, String c, boolean[] flags) { }
        public void notifyMessage(String s) { }
    }

    private static ServiceMetadataLookup lookup(Events events, String body) {
        ServiceMetadataLookup lookup = new ServiceMetadataLookup(events, null);
        lookup.setParticipantId("0088:123");
        lookup.setParticipantScheme("iso6523-actorid-upis");
        lookup.setSmlDomain("sml.example");
        lookup.config("Response=" + body);
        return lookup;
    }

    @Test
    public void readsProcessesAndEndpointsOfTheReply() {
        Events events = new Events();
        ServiceMetadataLookup lookup = lookup(events, METADATA);
        lookup.lookupDocument("invoice", "busdox-docid-qns");
        assertEquals(1, lookup.getProcessCount());
        lookup.setProcessIndex(0);
        assertEquals("billing", lookup.getProcessId());
        assertEquals("cenbii-procid-ubl", lookup.getProcessScheme());
        assertEquals(2, lookup.getEndpoints().size());
        DocumentHeader first = (DocumentHeader) lookup.getEndpoints().get(0);
        DocumentHeader second = (DocumentHeader) lookup.getEndpoints().get(1);
        assertEquals("https://ap.example/as4", first.getName());
        assertTrue(first.isEnabled());
        assertEquals(3, first.getContent().length);
        // without an EndpointURI the address of the endpoint reference stands in
        assertEquals("https://ap.example/as2", second.getName());
        assertEquals("busdox-transport-as2", second.getComment());
        assertEquals("[payload https://ap.example/as4 peppol-transport-as4-v2_0 3, payload https://ap.example/as2 busdox-transport-as2 0,"
            + " endpoint 0088:123 invoice billing]", events.seen.toString());
    }

    @Test
    public void unwrapsSignedMetadataAndLetsTheListenerRefuseARedirect() {
        Events events = new Events();
        ServiceMetadataLookup signed = lookup(events, "<SignedServiceMetadata>" + METADATA + "<Signature/></SignedServiceMetadata>");
        signed.lookupDocument("invoice", "busdox-docid-qns");
        assertEquals(1, signed.getProcessCount());

        events.acceptRedirect = false;
        ServiceMetadataLookup redirected = lookup(events, "<ServiceMetadata><Redirect href=\"https://other.example/smp\"/></ServiceMetadata>");
        try {
            redirected.lookupDocument("invoice", "busdox-docid-qns");
            fail("a refused redirect fails");
        } catch (ApiException e) {
            assertEquals("Redirect reject", e.getMessage());
        }
        assertTrue(events.seen.contains("redirect https://other.example/smp"));
        try {
            lookup(events, METADATA).lookupDocument("", "busdox-docid-qns");
            fail("a document id is required");
        } catch (ApiException e) {
            assertEquals("documentId and documentScheme are required.", e.getMessage());
        }
    }

    @Test
    public void algorithmSetsTheKeySizeOfTheKey() {
        TeaKeyConfig engine = new TeaKeyConfig(null, null);
        engine.setAlgorithm(1);
        assertEquals("448", engine.config("KeySize"));
        engine.setAlgorithm(8);
        assertEquals("192", engine.config("KeySize"));
        engine.setAlgorithm(6);
        assertEquals("2048", engine.config("KeySize"));
    }
}
