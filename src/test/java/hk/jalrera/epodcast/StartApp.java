/*
 * Drives the whole app from its launcher screen in one test: each pass runs the main looper for
 * 100 ms of clock and real time, prints new toasts, and launches the next activity the app
 * started. Launching a screen sends the earlier ones to the background, builds the new one through
 * resume, and prints its visible text tree, with list rows built from their adapters.
 */
package hk.jalrera.epodcast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ContentServer;

/**
 * The app's start (README). Robolectric is the app's host here, and this class does the host's
 * part: it serves the catalogue folder (-Dstubs.data, default stubs/data) with the content
 * stand-in, launches the launcher, runs the main looper in step with the clock, launches each
 * screen that a screen starts, and prints each screen's name with the text it shows, and each
 * toast. It stops once no screen has started for -Dstart.quiet seconds (default 5).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Package prefix: activities outside it are only logged, and printed names have it cut off.
     */
    private static final String APP = "hk.jalrera.epodcast";

    @Test
    public void run() throws Exception {
        ContentServer.start(new File(System.getProperty("stubs.data", "stubs/data")));
        long quiet = Long.getLong("start.quiet", 5) * 1000;
        List<ActivityController<? extends Activity>> screens = new ArrayList<>();
        Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        int toasts = 0;
        // idle counts ms since the last screen was shown; with the default the run ends after 50
        // passes with no new activity.
        for (long idle = 0; idle < quiet; idle += 100) {
            if (next != null) {
                show(next, screens);
                idle = 0;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Sleeping the same 100 ms keeps real time in step with the looper clock for
            // background work.
            Thread.sleep(100);
            // One line per toast shown since the last pass, each printed with the latest toast's
            // text.
            for (; toasts < ShadowToast.shownToastCount(); toasts++) {
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            }
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        ContentServer.stopRunning();
    }

    @SuppressWarnings("unchecked")
    private static void show(Intent intent, List<ActivityController<? extends Activity>> screens) throws Exception {
        String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        // Intents with no component or for other packages, such as implicit ones, are logged and
        // never launched.
        if (name == null || !name.startsWith(APP)) {
            System.out.println("== outside the app: " + intent);
            return;
        }
        for (ActivityController<? extends Activity> screen : screens) {
            // Screens already finishing are left alone; the rest go to the background, as on a
            // device when a new screen opens.
            if (!screen.get().isFinishing()) {
                screen.pause().stop();
            }
        }
        ActivityController<? extends Activity> screen =
                Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup();
        screens.add(screen);
        shadowOf(Looper.getMainLooper()).idle();
        // The dot after the prefix is cut too: hk.jalrera.epodcast.SplashActivity prints as
        // SplashActivity.
        System.out.println("== " + name.substring(APP.length() + 1));
        print(screen.get().getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // isShown is false when the view or any ancestor is hidden, so the whole subtree is
        // skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                // Each row is built fresh from the adapter with no recycled view, so rows print
                // even when the list hasn't laid them out.
                printRow(adapter.getView(i, null, (ViewGroup) view), indent + "- ");
            }
        } else if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            @SuppressWarnings("unchecked")
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
                // A holder is created and bound per item, so every item prints, not just those on
                // screen.
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                printRow(holder.itemView, indent + "- ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    /** A row that isn't attached to a window: its texts, skipping what it hides. */
    private static void printRow(View row, String indent) {
        StringBuilder line = new StringBuilder();
        collect(row, line);
        if (line.length() > 0) {
            System.out.println(indent + line.toString().trim());
        }
    }

    private static void collect(View view, StringBuilder line) {
        // Detached rows are never shown, so visibility is checked per view instead of isShown.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Texts are joined with " | "; trim drops only the trailing space, so a row with a
            // title and a length prints as "Title | 3 min |".
            line.append(((TextView) view).getText()).append(" | ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), line);
            }
        }
    }
}
