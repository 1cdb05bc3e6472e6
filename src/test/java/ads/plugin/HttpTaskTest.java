/*
 * Exercises HttpTask through HttpTaskManager against a local HttpServer whose handler answers by
 * path: a full page, a 404, a slow two-part page, or a gzip stream that may be cut short. Each
 * test builds tasks with a Recorder callback and submits them. It then polls the task's state
 * until FINISHED and compares the callback's events and bytes with the paths and bodies the server
 * recorded. The server is started and the manager initialised before each test, and the server is
 * stopped after it. ResponseCache and CacheConfig are process-wide, so tests read them relative to
 * their starting value or restore them in finally blocks.
 */
package ads.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.entity.ByteArrayEntity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {

    /**
     * The body every non-error path serves, so a Recorder's data can be compared with it byte for
     * byte.
     */
    private static final byte[] PAGE = "<html>an offer page</html>".getBytes(StandardCharsets.UTF_8);

    private HttpServer server;
    /** Each request the server saw: its path, then the body it received. */
    private final List<String> paths = new CopyOnWriteArrayList<String>();
    /**
     * Instance fields, so JUnit's new instance per test starts with both lists empty;
     * copy-on-write lists because the handler adds from the server's threads while the test thread
     * reads.
     */
    private final List<byte[]> bodies = new CopyOnWriteArrayList<byte[]>();

    /** What a TaskCallback heard, in order. */
    static class Recorder implements TaskCallback {
        /**
         * Callbacks arrive while the test thread only polls the task's state, hence a concurrent
         * list; onError records just the type, so its entries read like "error ERROR_IO".
         */
        final List<String> events = new CopyOnWriteArrayList<String>();
        final ByteArrayOutputStream data = new ByteArrayOutputStream();

        public void onStart(int id, Object tag) { events.add("start " + id + " " + tag); }
        public void onError(int id, ErrorType type, Object tag) { events.add("error " + type); }
        public void onFinish(int id, Object tag) { events.add("finish " + id + " " + tag); }
        /**
         * Appends only the first size bytes, since the array passed in can be longer than the
         * chunk it carries.
         */
        public synchronized void onData(byte[] bytes, int size) { data.write(bytes, 0, size); }
    }

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; url() reads the real one back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Path and full request body are recorded before any response is chosen, so the 404,
            // broken and slow requests all count as having reached the server.
            paths.add(exchange.getRequestURI().getPath());
            bodies.add(exchange.getRequestBody().readAllBytes());
            String path = exchange.getRequestURI().getPath();
            OutputStream out = exchange.getResponseBody();
            // A 404 with length -1 sends no body; the tests expect HttpTask to report it as
            // ERROR_IO with no finish.
            if (path.equals("/missing")) {
                exchange.sendResponseHeaders(404, -1);
            } else if (path.equals("/slow")) {
                // Half the page, a pause, then the rest.
                exchange.sendResponseHeaders(200, PAGE.length);
                // The declared length is the whole page, so the client has to wait through the 300
                // ms pause for the second half; a cancel from onData lands inside that gap.
                out.write(PAGE, 0, PAGE.length / 2);
                out.flush();
                sleep(300);
                out.write(PAGE, PAGE.length / 2, PAGE.length - PAGE.length / 2);
            } else if ("gzip".equals(exchange.getRequestHeaders().getFirst("Accept-Encoding"))) {
                // Only a request asking for exactly "gzip" gets a compressed answer; finish()
                // writes the gzip trailer so the full stream is complete.
                ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
                GZIPOutputStream gzip = new GZIPOutputStream(gzipped);
                gzip.write(PAGE);
                gzip.finish();
                exchange.getResponseHeaders().add("Content-Encoding", "gzip");
                // Length 0 makes HttpServer stream the body chunked, so cutting the write short
                // for "/broken" still ends the HTTP response normally while the gzip stream inside
                // stops half way.
                exchange.sendResponseHeaders(200, 0);
                // "/broken" breaks off half way through the stream.
                out.write(gzipped.toByteArray(), 0, path.equals("/broken") ? gzipped.size() / 2 : gzipped.size());
            } else {
                exchange.sendResponseHeaders(200, PAGE.length);
                out.write(PAGE);
            }
            // Closing the exchange ends the response, and for the chunked case writes its last
            // chunk.
            exchange.close();
        });
        server.start();
        // The manager is a singleton, initialised with the Robolectric application before any task
        // is submitted.
        HttpTaskManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once without waiting for open exchanges.
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Polls every 5 ms and fails after about 2000 rounds, roughly ten seconds; the error and
     * cancel tests rely on FINISHED being reached on those paths too.
     */
    static void await(HttpTask task) throws InterruptedException {
        for (int i = 0; task.getState() != TaskState.FINISHED; i++) {
            if (i > 2000) {
                fail("task did not finish");
            }
            Thread.sleep(5);
        }
    }

    /**
     * Precondition: the task's callback is a Recorder, or the cast throws ClassCastException.
     */
    private Recorder fetch(HttpTask task) throws InterruptedException {
        HttpTaskManager.getInstance().submit(task);
        await(task);
        return (Recorder) task.getCallback();
    }

    private HttpTask get(String path) {
        // Id 7 and tag "tag" are what the Recorder's start and finish entries echo back.
        return new HttpTask(7, "tag", url(path), HttpMethod.METHOD_GET, new Recorder());
    }

    @Test
    public void getDeliversTheWholeBodyBetweenStartAndFinish() throws Exception {
        Recorder recorder = fetch(get("/page"));

        // Exactly two events: the body arrives through onData, not as events, and nothing follows
        // finish.
        assertEquals(List.of("start 7 tag", "finish 7 tag"), recorder.events);
        assertArrayEquals(PAGE, recorder.data.toByteArray());
    }

    @Test
    public void errorsAreReportedWithoutFinish() throws Exception {
        // A 404 gives start, then an IO error, and no finish entry.
        assertEquals(List.of("start 7 tag", "error ERROR_IO"), fetch(get("/missing")).events);

        HttpTask malformed = new HttpTask(7, "tag", "no-scheme/page", HttpMethod.METHOD_GET, new Recorder());
        assertEquals(List.of("start 7 tag", "error ERROR_MALFORMEDURL"), fetch(malformed).events);
        // A task that has already run cannot be submitted again: submit throws
        // IllegalStateException.
        try {
            HttpTaskManager.getInstance().submit(malformed);
            fail("a task runs once");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void taskBeforeActivationMakesNoRequest() throws Exception {
        HttpTask task = get("/page");
        // Run straight through HttpTaskRunner instead of submit: the task still reaches FINISHED
        // and reports start, but no request reaches the server, as the empty paths list shows.
        new HttpTaskRunner(HttpTaskManager.getInstance()).execute(task);
        await(task);

        assertEquals(List.of("start 7 tag"), ((Recorder) task.getCallback()).events);
        assertEquals(List.of(), paths);
    }

    @Test
    public void postSendsTheBodyOrEntityWholeAndGzipsOnRequest() throws Exception {
        byte[] form = "offer=7&action=click".getBytes(StandardCharsets.UTF_8);
        HttpTask body = new HttpTask(1, null, url("/body"), HttpMethod.METHOD_POST, new Recorder());
        body.setBody(form);
        HttpTask entity = new HttpTask(2, null, url("/entity"), HttpMethod.METHOD_POST, new Recorder());
        entity.setEntity(new ByteArrayEntity(form));
        HttpTask gzipped = new HttpTask(3, null, url("/gzip"), HttpMethod.METHOD_POST, new Recorder());
        gzipped.setBody(form);
        gzipped.setHeader("Content-Encoding", "gzip");
        // Fetched one after another, so paths and bodies line up as body, entity, gzip in that
        // order.
        fetch(body);
        fetch(entity);
        fetch(gzipped);

        assertEquals(List.of("/body", "/entity", "/gzip"), paths);
        assertArrayEquals(form, bodies.get(0));
        assertArrayEquals(form, bodies.get(1));
        // With the Content-Encoding header set, the bytes on the wire are gzip, and decompressing
        // them gives back the form.
        assertArrayEquals(form, new GZIPInputStream(new ByteArrayInputStream(bodies.get(2))).readAllBytes());
    }

    @Test
    public void cacheableTaskIsAnsweredFromTheCacheTheSecondTime() throws Exception {
        // hitCount lives on a shared singleton that earlier tests may have raised, so the check is
        // made against this reading.
        int hits = ResponseCache.getInstance().hitCount;
        HttpTask first = get("/cached");
        first.setCacheable(true, null);
        HttpTask second = get("/cached");
        second.setCacheable(true, null);

        fetch(first);
        Recorder again = fetch(second);

        // Only one request reached the server; the second task got the same bytes and the same
        // start and finish events from the cache.
        assertEquals(List.of("/cached"), paths);
        assertArrayEquals(PAGE, again.data.toByteArray());
        assertEquals(List.of("start 7 tag", "finish 7 tag"), again.events);
        assertEquals(hits + 1, ResponseCache.getInstance().hitCount);
    }

    @Test
    public void cacheRules() throws Exception {
        // Switched off globally, both requests reach the server.
        CacheConfig.enabled = false;
        // CacheConfig.enabled is static, so the finally block turns it back on even if a fetch
        // fails.
        try {
            for (int i = 0; i < 2; i++) {
                HttpTask task = get("/uncached");
                task.setCacheable(true, null);
                fetch(task);
            }
        } finally {
            CacheConfig.enabled = true;
        }
        assertEquals(List.of("/uncached", "/uncached"), paths);

        // A download that breaks off is never read back.
        HttpTask broken = get("/broken");
        broken.setCacheable(true, null);
        // The cut gzip stream surfaces as ERROR_DOWNLOAD, and openReader then returns null because
        // nothing was stored for that URL.
        assertEquals(List.of("start 7 tag", "error ERROR_DOWNLOAD"), fetch(broken).events);
        assertNull(ResponseCache.getInstance().openReader(url("/broken"), null));

        // Nor is one cancelled while the body is read.
        HttpTask[] cancelled = new HttpTask[1];
        // A one-element array lets the anonymous callback reach the task that is assigned after it
        // is built; this onData cancels on the first chunk, while the server is still paused.
        cancelled[0] = new HttpTask(7, "tag", url("/slow"), HttpMethod.METHOD_GET, new Recorder() {
            @Override
            public synchronized void onData(byte[] bytes, int size) {
                cancelled[0].cancel();
            }
        });
        cancelled[0].setCacheable(true, null);
        fetch(cancelled[0]);
        // A read cancelled part way leaves no cache entry either.
        assertNull(ResponseCache.getInstance().openReader(url("/slow"), null));
    }

    /**
     * Wraps Thread.sleep for the handler lambda, which cannot throw InterruptedException, and sets
     * the interrupt flag again when interrupted.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
