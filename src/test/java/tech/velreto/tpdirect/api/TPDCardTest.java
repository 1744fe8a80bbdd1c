/*
 * Tests the TPDirect card SDK: card validation runs locally, and prime requests go to a local HTTP
 * server. startServer binds that server to a free port, points TPDUrls' static URLs at it and
 * clears TPDSetup's singleton, so each test builds the SDK against the current Application.
 * getPrime sets the status code and body the server returns for the getprimeforapp path, then
 * blocks until a success or failure callback has run. Every other path gets a fixed status-0
 * reply.
 */
package tech.velreto.tpdirect.api;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.velvevo.calltaxi.JobTestBase;
import tech.velreto.tpdirect.callback.TPDTokenFailureCallback;
import tech.velreto.tpdirect.callback.TPDTokenSuccessCallback;

@RunWith(RobolectricTestRunner.class)
public class TPDCardTest {

    private HttpServer server;
    /**
     * These two fields are written by getPrime before createToken and read by the server's handler
     * thread when the prime request arrives.
     */
    private int primeCode;
    private String primeBody;

    @Test
    public void validateKnowsEachCardFamily() {
        // Each row holds a card number, the expected card type name and a CVC; the American
        // Express row uses a four-digit CVC and a 15-digit number.
        String[][] cards = {
                {"3530111333300000", "JCB", "123"},
                {"4242424242424242", "Visa", "123"},
                {"5555555555554444", "MasterCard", "123"},
                {"2223003122003222", "MasterCard", "123"},
                {"378282246310005", "AmericanExpress", "1234"},
        };
        for (String[] card : cards) {
            TPDCardValidationResult result = TPDCard.validate(new StringBuffer(card[0]), new StringBuffer("12"),
                    new StringBuffer("30"), new StringBuffer(card[2]));
            // The card number is the assertion message, so a failure names the card that was
            // misread.
            assertEquals(card[0], card[1], result.getCardType().name());
            assertEquals(card[0], true, result.isCardNumberValid() && result.isExpiryDateValid() && result.isCCVValid());
        }
        // one wrong digit fails the Luhn check
        assertEquals(false, TPDCard.validate(new StringBuffer("4242424242424241"), new StringBuffer("12"),
                new StringBuffer("30"), new StringBuffer("123")).isCardNumberValid());
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build the base
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            // The request body is read to its end before the reply is sent.
            while (in.read() != -1) {
            }
            // Only requests whose path ends in getprimeforapp get the body and status set by
            // getPrime; every other request is answered with status 0 and HTTP 200.
            boolean prime = exchange.getRequestURI().getPath().endsWith("/directpay/getprimeforapp");
            byte[] body = (prime ? primeBody : "{\"status\":0,\"msg\":\"ok\",\"c1\":\"c1-test\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(prime ? primeCode : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Sandbox calls go under /tpc, while the fraud and log URLs point at the server's root.
        TPDUrls.Sandbox_URL = base + "/tpc";
        TPDUrls.Fraud_Production_URL = base;
        TPDUrls.Log_Production_URL = base;
        System.clearProperty("calltaxi.server");
        // Each test has a fresh Application, while the SDK's singleton would keep the last one's.
        Field instance = TPDSetup.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The static field is set with a null target, which resets the singleton before
        // initInstance runs again.
        instance.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Asks for a prime of a valid card; returns what reached the SDK's callbacks. */
    private String getPrime(int code, String body) {
        primeCode = code;
        primeBody = body;
        Context context = RuntimeEnvironment.getApplication();
        TPDSetup.initInstance(context, 9007, "app_key_standin", TPDServerType.Sandbox);
        // A one-element array lets the anonymous callbacks store a result that this method can
        // read.
        final String[] outcome = {null};
        new TPDCard(context, new StringBuffer("4242424242424242"), new StringBuffer("12"), new StringBuffer("30"), new StringBuffer("123"))
                .onSuccessCallback(new TPDTokenSuccessCallback() {
                    @Override
                    public void onSuccess(String prime, TPDCardInfo cardInfo) {
                        outcome[0] = prime + " " + cardInfo.getLastFour();
                    }
                })
                .onFailureCallback(new TPDTokenFailureCallback() {
                    @Override
                    public void onFailure(int status, String message) {
                        outcome[0] = status + " " + message;
                    }
                })
                .createToken("UNKNOWN");
        // The callbacks may run on another thread, so the method waits until one of them has
        // filled in the outcome.
        JobTestBase.waitFor(() -> outcome[0] != null);
        return outcome[0];
    }

    @Test
    public void replyStatusPicksTheCallback() {
        assertEquals("prime-1 4242", getPrime(200, "{\"status\":0,\"msg\":\"ok\",\"card\":{\"prime\":\"prime-1\"},"
                + "\"cardinfo\":{\"bincode\":\"424242\",\"lastfour\":\"4242\",\"issuer\":\"\",\"type\":2,\"funding\":0}}"));
        // A nonzero status in the reply goes to the failure callback with that status and message.
        assertEquals("10003 card declined", getPrime(200, "{\"status\":10003,\"msg\":\"card declined\"}"));
        // An HTTP 500 gives -3 "Internet Unavailable" even though its body has status 0, so the
        // HTTP code decides the outcome before the body does.
        assertEquals("-3 Internet Unavailable", getPrime(500, "{\"status\":0,\"msg\":\"ok\"}"));
    }
}
