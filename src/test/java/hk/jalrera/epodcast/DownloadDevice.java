/*
 * Replaces Robolectric's DownloadManager and service handling in tests. Tests call until or settle
 * after an action, so queued services start, handle their intents and are destroyed once stopped,
 * while downloads have already finished by the time enqueue returns.
 */
package hk.jalrera.epodcast;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;
import android.util.Pair;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Stand-in for the device's part of a download, which Robolectric doesn't play: its
 * DownloadManager moves no bytes and its started services never run. As a shadow (registered in
 * robolectric.properties) the DownloadManager fetches each request's file over HTTP, with the
 * request's headers, to where the request asked, then marks the request done (or failed) with
 * its size; run() starts the services that the app started and destroys those that it stopped.
 */
@Implements(DownloadManager.class)
public class DownloadDevice extends ShadowDownloadManager {
    /**
     * One controller per service class name, as a device keeps one instance of a service; static
     * so it outlives a single shadow instance, and cleared by reset between tests.
     */
    private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();

    @Resetter
    public static void reset() {
        ShadowDownloadManager.reset();
        running.clear();
    }

    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request) {
        // The superclass records the request and hands out its id, which query later looks up.
        long id = super.enqueue(request);
        ShadowRequest row = Shadow.extract(request);
        // Marked failed first, so any exception before the copy completes leaves the row failed.
        row.setStatus(DownloadManager.STATUS_FAILED);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(row.getUri().toString()).openConnection();
            for (Pair<String, String> header : row.getRequestHeaders()) {
                connection.addRequestProperty(header.first, header.second);
            }
            File file = new File(row.getDestination().getPath());
            // Parent folders are created because the destination may sit in a folder that doesn't
            // exist yet.
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream()) {
                // The copy finishes before enqueue returns, so the first query already sees the
                // final status; an existing file is overwritten.
                long size = Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                // Total and downloaded sizes are equal, so progress computed from them reads
                // complete.
                row.setTotalSize(size);
                row.setBytesSoFar(size);
                row.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            }
        } catch (Exception e) {
            row.setStatus(DownloadManager.STATUS_FAILED);
        }
        return id;
    }

    /** The rows asked for, with every column the app reads as a number. */
    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        MatrixCursor cursor = new MatrixCursor(new String[]{DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
                DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_REASON});
        for (long id : ((ShadowQuery) Shadow.extract(query)).getIds()) {
            DownloadManager.Request request = getRequest(id);
            if (request != null) {
                ShadowRequest row = Shadow.extract(request);
                // The reason column is always 0, for successful and failed rows alike.
                cursor.addRow(new Object[]{id, row.getStatus(), row.getBytesSoFar(), row.getTotalSize(), 0});
            }
        }
        return cursor;
    }

    /** Starts the services that the app asked for and destroys those stopped, as the device does. */
    public static void run() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = running.get(name);
            // The service is created only on its first start; later starts reuse the same instance
            // and only deliver the new intent.
            if (service == null) {
                try {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                running.put(name, service);
            }
            // Every command gets flags 0 and start id 1.
            service.withIntent(intent).startCommand(0, 1);
        }
        for (Intent intent; (intent = app.getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = running.remove(intent.getComponent().getClassName());
            if (service != null) service.destroy();
        }
        // The loop runs over a copy because it removes entries from the map it would otherwise
        // iterate.
        for (ServiceController<? extends Service> service : new ArrayList<>(running.values())) {
            // Services that stopped themselves are destroyed as well as those stopped by others.
            if (shadowOf(service.get()).isStoppedBySelf()) {
                running.values().remove(service);
                service.destroy();
            }
        }
    }

    /** Runs the main looper (its clock kept with the real one) and the services until done holds (at most 20 s). */
    public static void until(BooleanSupplier done) {
        // Gives up after 20 s of real time with an AssertionError.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Each pass advances the looper clock 20 ms and then sleeps 20 ms of real time,
            // keeping the two clocks close so delayed messages and background threads line up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            run();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs until every service that was started has stopped. */
    public static void settle() {
        // Waits until the running map is empty, that is until every created service has been
        // destroyed.
        until(running::isEmpty);
    }

    /** The services that run now, by class name. */
    public static Map<String, ServiceController<? extends Service>> running() {
        return running;
    }
}
