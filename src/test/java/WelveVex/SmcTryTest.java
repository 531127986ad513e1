package WelveVex;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import com.sun.net.httpserver.HttpServer;
import org.junit.Test;

public class SmcTryTest {
    @Test
    public void post() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        StringBuilder seen = new StringBuilder();
        server.createContext("/", ex -> {
            seen.append(ex.getRequestMethod()).append('\n');
            ex.getRequestHeaders().forEach((k, v) -> seen.append(k).append(": ").append(v).append('\n'));
            seen.append(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            ex.sendResponseHeaders(202, -1);
            ex.close();
        });
        server.start();
        try {
            SecureMailClient c = new SecureMailClient();
            c.setTraceFile("http://127.0.0.1:" + server.getAddress().getPort() + "/rnif");
            c.setSslPayloadCertEncryptionName("ASYNC");
            c.setSslPayloadCertHost("<Pip3A4PurchaseOrderRequest/>");
            c.submit("x-Test", "1");
            try { c.execute(); } catch (Throwable t) { t.printStackTrace(); }
        } finally {
            server.stop(0);
        }
        System.out.println(seen);
    }
}
