/*
 * Sends one form-encoded POST synchronously from the constructor and keeps the outcome for later
 * reads. The URL is split by a regex into scheme, host, optional port and path. The text goes in a
 * single "request" field encoded as UTF-8. The response body, a status line or an error
 * description becomes the result text, and the client is closed whether the request succeeds or
 * fails.
 */
package ru.yandex.speechkit.internal;

import android.net.http.AndroidHttpClient;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

class PostRequest {
    private String resultText = "";
    /**
     * Starts true and is cleared on a non-200 status or on any exception.
     */
    private boolean wasSuccessful = true;

    public PostRequest(String requestText, String postURL) {
        AndroidHttpClient client = null;
        String logStr = "";

        try {
            Pattern p = Pattern.compile("(?:(\\w+)://)([^/:]+)(?::(\\d+))?(.*)");
            Matcher m = p.matcher(postURL);
            m.find();
            String scheme = m.group(1);
            String host = m.group(2);
            String portStr = m.group(3);
            // -1 makes HttpHost fall back to the scheme's default port.
            int port = portStr == null ? -1 : Integer.valueOf(portStr);
            String postURI = m.group(4);
            // Kept so a later failure message shows how the URL was parsed.
            logStr = "scheme = " + scheme + "\n" + "host = " + host + "\n"
                    + "port = " + port + "\n" + "postURI = " + postURI + "\n";

            client = AndroidHttpClient.newInstance(System.getProperty("http.agent"));

            HttpPost request = new HttpPost(postURI);
            request.setHeader("Content-type", "application/x-www-form-urlencoded");
            request.setHeader("Accept", "text/plain");

            List<NameValuePair> entityList = new ArrayList<NameValuePair>(1);
            entityList.add(new BasicNameValuePair("request", requestText));
            request.setEntity(new UrlEncodedFormEntity(entityList, "UTF-8"));
            HttpHost h = new HttpHost(host, port, scheme);

            HttpResponse response = client.execute(h, request);
            int responseCode = response.getStatusLine().getStatusCode();

            if (responseCode == 200) {
                InputStream answer = response.getEntity().getContent();
                // The \A delimiter makes next() return the whole stream as one token; an empty
                // body makes next() throw, which is recorded as a failure.
                resultText = new Scanner(answer).useDelimiter("\\A").next();
            } else {
                resultText = response.getStatusLine().toString();
                wasSuccessful = false;
            }
        }
        catch (Exception e) {
            // logStr is still empty if the failure came before the URL was parsed.
            resultText = logStr + "\nError: " + e.toString();
            wasSuccessful = false;
        }
        finally {
            if (client != null)
                client.close();
        }
    }

    public String getResultText() { return resultText; }
    public boolean wasRequestSuccessful() { return wasSuccessful; }
}
