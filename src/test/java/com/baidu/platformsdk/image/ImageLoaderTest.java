/*
 * Serves one generated 40 x 30 PNG from a local JDK HttpServer and checks that ImageLoader
 * downloads it once, then reuses it from memory or disk. setUp builds the image bytes, and every
 * request to the handler bumps hits; the test reads that counter after each displayImage call to
 * see whether the network was used. awaitBitmap runs the Robolectric main looper until a drawable
 * appears, so that work posted to the main thread can set the image. The four displays share one
 * loader and run in order, so each later step relies on the caches the first one filled.
 */
package com.baidu.platformsdk.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * The exit dialog's cover images: ImageLoader downloads a url once, keeps it on disk and in memory, and shows it in the
 * ImageView; the same url at the same size is then shown straight from memory, at another size from the disk cache.
 * (The loader keeps its first configuration for the process, so the disk cache is checked through the loader itself.)
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    private HttpServer server;
    /**
     * Counts requests to /cover.png; it is the only evidence of whether a display reached the
     * server or was served from a cache.
     */
    private final AtomicInteger hits = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        // The width of 40 is what the assertions expect back, so the bitmap must come out at its
        // natural size for these views.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        final byte[] body = png.toByteArray();
        // Port 0 lets the OS pick a free port; the test reads it back through getAddress to build
        // the url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cover.png", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                hits.incrementAndGet();
                exchange.getResponseHeaders().add("Content-Type", "image/png");
                // The declared length matches body.length, so the client reads exactly the PNG
                // bytes.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream os = exchange.getResponseBody();
                os.write(body);
                // Closing the body stream completes the exchange.
                os.close();
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        // stop(0) shuts down without waiting for open exchanges and frees the port before the next
        // test.
        server.stop(0);
    }

    private static ImageView imageView(Application app, int size) {
        ImageView view = new ImageView(app);
        // Fixed layout params give the loader a target size; two views of the same size form the
        // same memory key used below.
        view.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        return view;
    }

    private static Bitmap awaitBitmap(ImageView view) throws InterruptedException {
        // Polls for up to 10 s, sleeping 20 ms and then running pending main-looper tasks each
        // round; without the idling, the result would never be applied to the view.
        long deadline = System.currentTimeMillis() + 10000;
        while (view.getDrawable() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull("image shown", view.getDrawable());
        // Assumes the loader sets a BitmapDrawable; any other drawable fails the cast.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void downloadsCachesAndShows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/cover.png";
        // initialize runs before any getInstance call in the test.
        ImageLoader.initialize(app);

        ImageView first = imageView(app, 100);
        ImageLoader.getInstance().displayImage(url, first);
        Bitmap shown = awaitBitmap(first);
        assertEquals(40, shown.getWidth());
        assertEquals(1, hits.get());

        // same url and size: shown at once from the memory cache, no new download
        ImageView second = imageView(app, 100);
        ImageLoader.getInstance().displayImage(url, second);
        // There is no wait here, so the image must already be set when displayImage returns;
        // assertSame proves it is the very bitmap from the first display.
        assertSame(shown, ((BitmapDrawable) second.getDrawable()).getBitmap());
        assertEquals(1, hits.get());

        // another size is another memory key: decoded again from the file on disk, still no new download
        ImageView smaller = imageView(app, 50);
        ImageLoader.getInstance().displayImage(url, smaller);
        // assertNotSame shows a fresh decode for the 50-pixel key, while hits staying at 1 shows
        // the bytes came from disk, not the server.
        assertNotSame(shown, awaitBitmap(smaller));
        assertEquals(1, hits.get());

        // an ImageView made in code, with no layout params yet, is sized from the screen
        ImageView bare = new ImageView(app);
        ImageLoader.getInstance().displayImage(url, bare);
        // A width of 40 again: without params, the view still gets a target large enough to keep
        // the image at its natural size.
        assertEquals(40, awaitBitmap(bare).getWidth());
    }
}
