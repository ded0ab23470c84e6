/*
 * Stand-in for the platform's android.net.http.AndroidHttpClient, which the Android 15 classes
 * this project builds against no longer carry. Only the members PostRequest calls; the work is
 * handed to Apache HttpClient. It speaks plain http only: the platform's own older
 * org.apache.http.conn.ssl classes come first on Android and hide HttpClient's SSL support.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

public final class AndroidHttpClient {
    private final CloseableHttpClient client;

    private AndroidHttpClient(CloseableHttpClient client) {
        this.client = client;
    }

    /**
     * The platform's newInstance pools connections for use from many threads and refuses requests
     * made on the main thread; this one holds a single connection and makes no thread check.
     */
    public static AndroidHttpClient newInstance(String userAgent) {
        BasicHttpClientConnectionManager connections = new BasicHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
        return new AndroidHttpClient(HttpClients.custom().setUserAgent(userAgent)
                .setConnectionManager(connections).build());
    }

    public HttpResponse execute(HttpHost target, HttpRequest request) throws IOException {
        return client.execute(target, request);
    }

    public void close() {
        try {
            client.close();
        } catch (IOException ignored) {
            // Nothing is left to release.
        }
    }
}
