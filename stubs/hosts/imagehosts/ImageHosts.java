// Stand-in for the image hosts storage.example, cdn.example and images.example, which this machine
// can't reach: an HTTPS server on this machine, okhttp's MockWebServer as a tunnel proxy, serving the
// files kept under stubs/images/<host>/<decoded path> and 404 for any other. start() points the
// JVM's https.proxyHost and https.proxyPort at it and makes HttpsURLConnection trust its
// certificate, so the URLs in the screens stay as they are.
package imagehosts;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

public final class ImageHosts {
    /** Where the served files lie, by host and decoded path. */
    public static final File ROOT = new File("stubs/images");

    private static MockWebServer server;

    private ImageHosts() {
    }

    /** Starts the server once per JVM and points the JVM's HTTPS connections at it. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName("storage.example")
                .addSubjectAlternativeName("cdn.example")
                .addSubjectAlternativeName("images.example")
                .build();
        server = new MockWebServer();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build()
                .sslSocketFactory(), true);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("CONNECT".equals(request.getMethod())) {
                    return new MockResponse();
                }
                File file = new File(ROOT, request.getHeader("Host")
                        + URI.create(request.getPath()).getPath());
                try {
                    return file.isFile()
                            ? new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file.toPath())))
                            : new MockResponse().setResponseCode(404);
                } catch (IOException e) {
                    return new MockResponse().setResponseCode(500);
                }
            }

            @Override
            public MockResponse peek() {
                // Turns each CONNECT tunnel to TLS once the proxy has answered it.
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        server.start();
        System.setProperty("https.proxyHost", server.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build().sslSocketFactory());
    }
}
