/*
 * Sends JSON POST requests over HttpURLConnection and measures whether the internet is reachable.
 * Entries added through addInputEntity build up in one request body. doPost serialises that body
 * and sends it to the configured url, with the API key and the default locale's language as
 * headers. The url and key from the two-argument constructor, and the entries, must therefore be
 * in place before doPost runs. doPost returns the parsed JSON reply with the HTTP status stored
 * under respcode, and TestNetwork returns a round-trip time in milliseconds or -1.
 */
package tech.velreto.tpdirect.model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class that make use of HttpURLConnection.
 *
 */

public class TPNetworkHelper {
    
    /**
     * Timeouts are in milliseconds: 4 s to connect and 30 s to read, applied to every doPost
     * connection; TestNetwork sets its own fixed 5 s and 10 s instead.
     */
    private int connectTimeout = 4 * 1000;
    private int readTimeout = 30 * 1000;

    private boolean retryEnabled = false;

    private String url;
    private String apiKey;
    private JSONObject requestBody;

    public TPNetworkHelper() {
        this.requestBody = new JSONObject();
    }

    public TPNetworkHelper(String url, String apiKey) {
        this.requestBody = new JSONObject();
        this.url = url;
        this.apiKey = apiKey;
    }

    /**
     * Returns the milliseconds from opening a connection to receiving HTTP 200 from the first
     * host. It tries the second host only when the first answers with another status. An
     * IOException from either host, such as a timeout, ends the check with -1 without trying
     * further.
     */
    public long TestNetwork() {
        try {
            long start = System.currentTimeMillis();
            URL u = new URL("http://www.google.com");
            HttpURLConnection connection = (HttpURLConnection) u.openConnection();
            connection.setRequestProperty("Connection", "close");
            connection.setConnectTimeout(5 * 1000);
            connection.setReadTimeout(10 * 1000);
            connection.connect();
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                long elapsed = System.currentTimeMillis()-start;
                return elapsed;
            }
            // if google fails, lets check baidu
            start = System.currentTimeMillis();
            u = new URL("http://www.baidu.com");
            connection = (HttpURLConnection) u.openConnection();
            connection.setRequestProperty("Connection", "close");
            connection.setConnectTimeout(5 * 1000);
            connection.setReadTimeout(10 * 1000);
            connection.connect();
            responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                long elapsed = System.currentTimeMillis()-start;
                return elapsed;
            }
            return -1;
        } catch (IOException e) {
        }
        return -1;
    }

    /**
     * Returns this so calls can be chained before doPost; a JSONException from put is printed and
     * that entry is left out of the body.
     */
    public TPNetworkHelper addInputEntity(String entity, Object obj) {
        try {
            this.requestBody.put(entity, obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    protected JSONObject doPost() {
        StringBuilder builder = new StringBuilder("");
        String language = Locale.getDefault().getLanguage();
        OutputStreamWriter out;
        BufferedReader br;
        HttpURLConnection connection = null;
        JSONObject responseJson = new JSONObject();
        try {
            // respcode starts at Integer.MAX_VALUE so callers can tell that no status was read. It
            // stays there when connecting, writing or reading throws, or when the body is not
            // valid JSON, because responseJson is replaced only after parsing succeeds.
            responseJson.put("respcode", Integer.MAX_VALUE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            URL u = new URL(this.url);
            connection = (HttpURLConnection) u.openConnection();
            connection.setConnectTimeout(this.connectTimeout);
            connection.setReadTimeout(this.readTimeout);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("x-api-key", this.apiKey);
            connection.setRequestProperty("Content-Language", language);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            out = new OutputStreamWriter(connection.getOutputStream());
            out.write(this.requestBody.toString());
            out.flush();
            out.close();
            int responseCode = connection.getResponseCode();
            connection.getResponseMessage();

            // HttpURLConnection throws IOException from getInputStream for error statuses (400 and
            // up), so those replies go to the catch below and return the sentinel object instead
            // of the server's error body.
            br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
            String inputLine;
            while((inputLine = br.readLine()) != null) {
                builder.append(inputLine);
            }
            br.close();

            try {
                responseJson = new JSONObject(builder.toString());
                // The HTTP status overwrites any respcode key the server itself sent in the reply.
                responseJson.put("respcode", responseCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including failures, so the connection is released.
            if (connection != null) connection.disconnect();
        }

        return responseJson;
    }

    public void setRetryEnabled(boolean enabled)
    {
        this.retryEnabled = enabled;
    }
}
