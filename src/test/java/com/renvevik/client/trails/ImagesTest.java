package com.renvevik.client.trails;

import static com.renvevik.client.trails.CategoriesAndListTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.renvevik.client.EnvironmentHelper;
import com.renvevik.client.R;
import com.renvevik.client.activities.CategoriesActivity;
import com.renvevik.client.activities.SearchTrailsListActivity;
import com.renvevik.client.activities.TrailDetailsActivity;
import com.renvevik.client.controller.ControllerNames;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Images of the category tiles, the trail rows and the details, loaded through ImageProvider from
 * a small HTTP server on the loopback: paths ending in .png give a 4x3 PNG (8x3 with the query
 * "wide"), others 404.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ImagesTest {

    private HttpServer m_server;
    private String m_base;
    private final List<String> m_requests = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        final byte[] narrow = png.toByteArray();
        png.reset();
        ImageIO.write(new BufferedImage(8, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        final byte[] wide = png.toByteArray();
        m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        m_server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            m_requests.add(path);
            boolean found = path.endsWith(".png");
            byte[] body = "wide".equals(exchange.getRequestURI().getQuery()) ? wide : narrow;
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(found ? body : new byte[0]);
            }
        });
        m_server.start();
        m_base = "http://127.0.0.1:" + m_server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        m_server.stop(0);
    }

    private static ImageView image(View container) {
        return container.findViewById(R.id.image_network_view);
    }

    /** The width of the image's bitmap, 0 for none. */
    private static int width(View container) {
        Drawable drawable = image(container).getDrawable();
        Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    /** Waits, bounded, for Volley's threads while the main looper runs on; then lets the fades end. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(done.getAsBoolean());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Whether the folder of the disk cache holds a file of this name (after the key's hash). */
    private static boolean cached(String folder, String name) {
        String[] files = new File(EnvironmentHelper.getCachePath() + "/images/" + folder).list();
        return files != null && Arrays.stream(files).anyMatch(file -> file.endsWith("_" + name));
    }

    @Test
    public void tilesRowsAndDetailsLoadTheirImagesIntoTheDiskCache() throws Exception {
        String url = m_base + "/img/tiles/map.png";
        CategoriesActivity categories = openCategories();
        act(CATEGORIES, "ActionSetModel", categories(url, m_base + "/img/cats/gone"));
        RecyclerView tiles = categories.findViewById(R.id.categoryListView);
        View map = tiles.getChildAt(0).findViewById(R.id.categoryLeft);
        View bike = tiles.getChildAt(1);
        await(() -> width(map) == 4 && m_requests.contains("/img/cats/gone") && image(bike).getVisibility() == View.VISIBLE);
        assertTrue(cached("tiles", "map.png"));
        // A failed URL leaves the default: none for a tile.
        assertEquals(0, width(bike));
        assertFalse(cached("cats", "gone"));
        assertEquals("GG", shown(map, R.id.image_network_progress_bar) + shown(bike, R.id.image_network_progress_bar));

        // A row asking for the same path with another query gets its own image, not the tile's file.
        act(CATEGORIES, "ActionGoTo", "{'value':'TrailListView'}");
        SearchTrailsListActivity list = next(categories, SearchTrailsListActivity.class);
        act(LIST, "ActionSetModel", trails(url + "?wide"));
        RecyclerView rows = list.findViewById(R.id.trailListView);
        View loop = rows.getChildAt(0);
        await(() -> width(loop) == 8);
        // A trail without an image shows the logo.
        assertEquals(R.drawable.login_logo, shadowOf(image(rows.getChildAt(1)).getDrawable()).getCreatedFromResId());
        // The same row given a trail with an image crops it again.
        act(LIST, "ActionSetModel", trails(url).replace("'imageUrl':''", "'imageUrl':'" + url + "'"));
        assertEquals(ImageView.ScaleType.CENTER_CROP, image(rows.getChildAt(1)).getScaleType());
        await(() -> width(rows.getChildAt(1)) == 4);

        loop.performClick();
        TrailDetailsActivity details = next(list, TrailDetailsActivity.class);
        act(ControllerNames.TrailDetailsRootController, "ActionSetModel", TrailDetailsTest.model(url));
        View row = details.findViewById(R.id.trailItemCont);
        await(() -> width(row) == 4);
        // Fetched once per query and size: the tile, the wide row, then the rows' size, which the details row shares.
        assertEquals("[/img/cats/gone, /img/tiles/map.png, /img/tiles/map.png, /img/tiles/map.png]",
                m_requests.stream().sorted().collect(Collectors.toList()).toString());
    }
}
