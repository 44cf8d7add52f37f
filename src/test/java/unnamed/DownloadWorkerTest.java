/*
 * Runs DownloadWorker against a JDK HttpServer on a free loopback port, pointing
 * ServerConfig.baseUrl at it before each test. The server logs each request as method, URI and
 * body into a shared list under that list's lock, wakes any waiters, then replies with the path as
 * text. awaitRequests blocks until enough entries arrive or time runs out, then returns a copy.
 * /fail always gets status 500, and /startup gets it while startupFailures is positive. After each
 * test the worker is cancelled and the server stopped.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ru.yandex.yandexmapkit.net.DownloadJob;
import ru.yandex.yandexmapkit.net.Downloader;

/** DownloadWorker against an HTTP server on this machine. */
public class DownloadWorkerTest {

    private HttpServer server;
    /** Method, path and query, and body of each request, in order. */
    private final List<String> requests = new ArrayList<String>();
    private int startupFailures;
    private DownloadWorker worker;

    @Before
    public void startServer() throws IOException {
        // Port 0 asks the system for a free port, which is read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = AppUtils.readAllBytes(exchange.getRequestBody());
            synchronized (requests) {
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                        + new String(body, StandardCharsets.UTF_8));
                requests.notifyAll();
            }
            // && binds tighter than ||, and the counter drops on each /startup check. With
            // startupFailures at 1, the first /startup gets 500 and the next gets 200.
            boolean fails = path.equals("/fail") || path.equals("/startup") && startupFailures-- > 0;
            byte[] reply = ("reply " + path).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(fails ? 500 : 200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        ServerConfig.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        // The key passed here shows up as api_key in GET query strings, as the first test asserts.
        worker = new DownloadWorker(new Downloader("key"));
    }

    @After
    public void stopServer() {
        worker.cancelAll();
        server.stop(0);
    }

    private DownloadJob job(int kind, String path) {
        DownloadJob job = new DownloadJob(kind, ServerConfig.getServerUrl() + path);
        job.k = 50;
        return job;
    }

    private List<String> awaitRequests(int count, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        synchronized (requests) {
            // wait(50) releases the lock so the server thread can add entries, and its timeout
            // makes the loop recheck the deadline even without a notify.
            while (requests.size() < count && System.currentTimeMillis() < end) {
                requests.wait(50);
            }
            return new ArrayList<String>(requests);
        }
    }

    @Test
    public void fetchesJobsAndPostsBodies() throws Exception {
        DownloadJob get = job(1, "/tiles?x=1");
        DownloadJob post = job(2, "/send");
        post.c = 1;
        post.d = "a=b".getBytes(StandardCharsets.UTF_8);
        worker.enqueue(get);
        worker.enqueue(post);
        assertEquals(2, awaitRequests(2, 5000).size());
        // The GET has api_key appended to its query, while the POST carries its body and no key in
        // the URI.
        assertEquals("GET /tiles?x=1&api_key=key ", requests.get(0));
        assertEquals("POST /send a=b", requests.get(1));
        // Polls for up to five seconds, since the server logs a request before the worker has
        // handled the reply.
        for (int wait = 0; wait < 100 && post.f == null; wait++) {
            Thread.sleep(50);
        }
        assertEquals(200, get.e);
        assertArrayEquals("reply /tiles".getBytes(StandardCharsets.UTF_8), get.f);
        assertArrayEquals("reply /send".getBytes(StandardCharsets.UTF_8), post.f);
    }

    @Test
    public void failingJobIsRetriedThenDropped() throws Exception {
        DownloadJob failing = job(1, "/fail");
        worker.enqueue(failing);
        // One failing job makes four requests in all, and the extra sleep checks that no fifth
        // comes within 1.2 seconds.
        assertEquals(4, awaitRequests(4, 10000).size());
        Thread.sleep(1200);
        assertEquals(4, requests.size());
        assertEquals(500, failing.e);
        assertNull(failing.f);
        assertEquals(4, failing.h);
    }

    @Test
    public void startupJobHoldsTheOthersBackUntilDone() throws Exception {
        startupFailures = 1;
        // Integer.MIN_VALUE is the kind used for the startup job. The tiles job is queued only
        // after the first startup request has been seen.
        worker.enqueue(job(Integer.MIN_VALUE, "/startup"));
        awaitRequests(1, 5000);
        worker.enqueue(job(1, "/tiles"));
        // The order shows the failed startup request is repeated before /tiles is sent.
        List<String> seen = awaitRequests(3, 5000);
        assertEquals("GET /startup ", seen.get(0));
        assertEquals("GET /startup ", seen.get(1));
        assertEquals("GET /tiles ", seen.get(2));
    }

    @Test
    public void stopRejectsLaterJobs() throws Exception {
        worker.stop();
        worker.enqueue(job(1, "/after"));
        // Nothing may reach the server within a second of stop.
        assertEquals(0, awaitRequests(1, 1000).size());
    }

    @Test
    public void cancelAllDropsQueuedAndLaterJobs() throws Exception {
        DownloadJob waiting = job(1, "/late");
        // A startup-kind job aimed at /fail keeps failing, so /late is still queued when cancelAll
        // runs.
        worker.enqueue(job(Integer.MIN_VALUE, "/fail"));
        worker.enqueue(waiting);
        awaitRequests(1, 5000);
        worker.cancelAll();
        worker.enqueue(job(1, "/after"));
        Thread.sleep(1000);
        // Only /fail requests may appear, so neither the queued job nor the later one reached the
        // server.
        for (String request : requests) {
            assertEquals("GET /fail ", request);
        }
        assertEquals(0, waiting.e);
    }
}
