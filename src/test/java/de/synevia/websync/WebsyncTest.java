package de.synevia.websync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebsyncTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private String base;
    private volatile byte[] received;
    private volatile String answer = "OK";
    private final byte[] served = "downloaded bytes".getBytes(StandardCharsets.UTF_8);
    private final List<String> results = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/post", exchange -> {
            received = exchange.getRequestBody().readAllBytes();
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.createContext("/file", exchange -> {
            received = exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, served.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(served);
            }
        });
        // Sends part of the file, then the connection drops.
        server.createContext("/broken", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(served);
            exchange.getResponseBody().flush();
            throw new IOException("connection lost");
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private <R> void finish(AsyncTask<?, ?, R> task) throws Exception {
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private final PostFinishedListener postListener = new PostFinishedListener() {
        @Override
        public void onRequestSucceeded(String response) {
            results.add("ok:" + response);
        }

        @Override
        public void onRequestError(String errorMsg) {
            results.add("error:" + errorMsg);
        }
    };

    @Test
    public void postValueRequestPostsListAndGivenValues() throws Exception {
        answer = "OK 42";
        PostValueRequest request = new PostValueRequest(
                Arrays.asList(new NameValuePair("user_name", "anna")), base + "/post", "OK", postListener);
        request.execute(new NameValuePair("pwd", "secret"));
        finish(request);

        String body = new String(received, StandardCharsets.UTF_8);
        assertTrue(body, body.contains("name=\"user_name\"\n\nanna"));
        assertTrue(body, body.contains("name=\"pwd\"\n\nsecret"));
        assertEquals(Arrays.asList("ok:OK 42"), results);

        answer = "WRONG USER CREDENTIALS";
        request = new PostValueRequest(new ArrayList<>(), base + "/post", "OK", postListener);
        request.execute();
        finish(request);
        assertEquals("error:WRONG USER CREDENTIALS", results.get(1));
    }

    @Test
    public void fileUploadRequestSendsEachFileUnderItsOwnName() throws Exception {
        File a = tmp.newFile("a.zip");
        File b = tmp.newFile("b.csv");
        Files.write(a.toPath(), new byte[]{1, 2, 3, 0x7f});
        Files.write(b.toPath(), "x;y".getBytes(StandardCharsets.UTF_8));
        FileUploadRequest request = new FileUploadRequest(
                Arrays.asList(new NameValuePair("user_name", "anna")), base + "/post", "OK",
                new FileUploadRequest.UploadFinishedListener() {
                    @Override
                    public void onUploadError(String errorMsg) {
                        results.add("error:" + errorMsg);
                    }

                    @Override
                    public void onUploadSucceeded() {
                        results.add("uploaded");
                    }
                }, null);
        request.execute(new NameFilePair("first", a), new NameFilePair("second", b));
        finish(request);

        String body = new String(received, StandardCharsets.ISO_8859_1);
        assertTrue(body, body.contains("name=\"user_name\"\n\nanna"));
        assertTrue(body, body.contains("name=\"first\";filename=\"first\"\nContent-Type: text/plain\n\n\u0001\u0002\u0003\u007f"));
        assertTrue(body, body.contains("name=\"second\";filename=\"second\"\nContent-Type: text/plain\n\nx;y"));
        assertEquals(Arrays.asList("uploaded"), results);
    }

    private final FileDownloadRequest.DownloadFinishedListener downloadListener = new FileDownloadRequest.DownloadFinishedListener() {
        @Override
        public void onDownloadError(String errorMsg) {
            results.add("error:" + errorMsg);
        }

        @Override
        public void onDownloadSucceeded() {
            results.add("downloaded");
        }
    };

    @Test
    public void fileDownloadRequestStoresTheServedFile() throws Exception {
        String folder = tmp.getRoot().getPath() + "/dl/";
        FileDownloadRequest request = new FileDownloadRequest(downloadListener, null);
        request.setPostValues(Arrays.asList(new NameValuePair("track", "a&b=c d")));
        request.execute(new DownloadInfoTuple(base + "/file", folder, "f.bin"));
        finish(request);

        assertEquals("track=a%26b%3Dc+d", new String(received, StandardCharsets.UTF_8));
        assertArrayEquals(served, Files.readAllBytes(new File(folder, "f.bin").toPath()));
        assertEquals(Arrays.asList("downloaded"), results);
    }

    @Test
    public void fileDownloadRequestReportsABrokenOffDownloadOnceAsFailed() throws Exception {
        FileDownloadRequest request = new FileDownloadRequest(downloadListener, null);
        request.execute(new DownloadInfoTuple(base + "/broken", tmp.getRoot().getPath() + "/dl/", "f.bin"));
        finish(request);

        assertEquals(Arrays.asList("error:" + ServerResponse.DOWNLOAD_FAILED), results);
    }
}
