/*
 * Collects test support for the older tab and animator screens: shadow classes with no overriding
 * methods, so calls reach the real framework code, a shadow that reports no intent as an SDK
 * sandbox activity intent, and a wait that drains the main looper until a condition holds.
 */
package hk.jalrera.epodcast;

import static org.robolectric.Shadows.shadowOf;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;
import android.widget.ViewAnimator;

import java.util.function.BooleanSupplier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Test helpers for the older screens: a wait on the main looper, and shadows that let the real
 * TabHost, TabActivity and ViewAnimator run where Robolectric's own shadows only record calls.
 */
public final class OldScreens {
    /**
     * Holds only nested classes and a static helper, so it is never instantiated.
     */
    private OldScreens() {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivity {
    }

    @Implements(ViewAnimator.class)
    public static class RealViewAnimator extends ShadowViewGroup {
    }

    /** The real ActivityThread asks the package manager, which Robolectric lacks, about SDK sandboxes. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            // Every intent is treated as an ordinary activity intent.
            return false;
        }
    }

    /**
     * idle() runs only what is due now without moving the looper clock; the 20 ms sleep gives
     * background threads time to post their results, for up to 15 s.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
