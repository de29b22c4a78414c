/*
 * Draws a spotlight tour over another screen's action icons. The launching screen passes icon keys
 * and their on-screen positions in an intent bundle, and onCreate reads these along with the
 * display size. It then builds one spotlight target per key: each circles an anchor computed from
 * the key and carries a card with a title, a description, paging buttons and a counter. setButton
 * wires the card buttons to Spotlight's next and previous calls. Closing through the exit control,
 * skip, finish or back passes true to the Utils overlay-displayed setters, and isFromHomeScreen
 * decides which width drives the "menu" anchor and whether the episode-screen setter is called.
 */
package hk.jalrera.epodcast.help;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import hk.jalrera.epodcast.R;
import hk.jalrera.epodcast.series.episodes.AudioTSActivity;
import hk.jalrera.epodcast.spotlight.OnTargetListener;
import hk.jalrera.epodcast.spotlight.Spotlight;
import hk.jalrera.epodcast.spotlight.Target;
import hk.jalrera.epodcast.spotlight.effet.RippleEffect;
import hk.jalrera.epodcast.spotlight.shape.Circle;
import hk.jalrera.epodcast.utils.Utils;

import java.util.ArrayList;

public class HelpOverlay extends Activity {

    /**
     * Ordered icon keys; index i is both the target's place in the tour and the card counter shown
     * as i + 1. The list is replaced wholesale by the one from the intent bundle.
     */
    private ArrayList<String> data = new ArrayList<>();
    private int screenWidth;
    private int screenHeight;
    /**
     * Position pairs from the bundle, with x at index 0 and y at index 1. A pair is read only when
     * its key appears in data, so an absent array matters only for keys that are listed.
     */
    private int[] copyLocation;
    private int[] pitchLocation;
    private int[] exerciseLocation;
    /**
     * Set in showOverlay and read only when computing the "menu" x anchor.
     */
    private int totalDistance;
    private Spotlight spotlight;
    /**
     * Half of the exercise or search width, depending on the launch screen; used only for the
     * "menu" x anchor.
     */
    private int centerpoint;
    private int[] bookmarkLocation;
    private int actionbarHeight;
    private int exerciseHeight;
    private int exerciseWidth;
    private int searchLocation[];
    private int[] episodeDownloadLocation;
    private int searchWidth;
    private int searchHeight;
    /**
     * Read from the intent extra, defaulting to false when the extra is absent.
     */
    public boolean isFromHomeScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.helpoverlay);

        // initData must run first, because the target anchors need the bundle positions and the
        // screen width.
        initData();
        showOverlay();
    }

    private void initData() {
        setDataFromIntent();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    private void setDataFromIntent() {
        Intent intent = getIntent();
        isFromHomeScreen = intent.getBooleanExtra("isFromHomeScreen", false);
        // Every field below comes from this one bundle; getInt yields 0 for absent keys.
        Bundle bundle = intent.getBundleExtra("Help Overlay");
        data = bundle.getStringArrayList("actionIconList");
        copyLocation = bundle.getIntArray("copy_icon_position");
        pitchLocation = bundle.getIntArray("pitch_icon_position");
        exerciseLocation = bundle.getIntArray("exercise_icon_position");
        searchLocation = bundle.getIntArray("search_icon_position");
        episodeDownloadLocation = bundle.getIntArray("Episode_view_position");
        bookmarkLocation = bundle.getIntArray("bookmark_view_position");
        exerciseHeight = bundle.getInt("exercise_icon_height");
        // The action bar margin is added so the width spans the icon plus its spacing, which
        // shifts the "menu" anchor computed from it.
        exerciseWidth = bundle.getInt("exercise_icon_width") + getResources().getDimensionPixelOffset(R.dimen.actionbarMargin);
        searchWidth = bundle.getInt("search_item_width") + getResources().getDimensionPixelOffset(R.dimen.actionbarMargin);
        searchHeight = bundle.getInt("search_item_height");
        actionbarHeight = bundle.getInt("action_bar_height");
    }

    private void showOverlay() {

        ArrayList<Target> targets = new ArrayList<>();
        // Example, episode screen: screenWidth 1080 and exerciseWidth 120 give totalDistance 960
        // and centerpoint 60. Home screen: searchWidth 100 gives 1080 - 200 = 880 and centerpoint
        // 50.
        if (!isFromHomeScreen) {
            totalDistance = screenWidth - exerciseWidth;
            centerpoint = exerciseWidth / 2;
        } else {
            totalDistance = getTotalDistance(searchWidth);
            centerpoint = searchWidth / 2;
        }
        // One target per key in list order, so Spotlight's next and previous follow the order of
        // data.
        for (int i = 0; i < data.size(); i++) {
            targets.add(getActionItemTarget(i));
        }

        spotlight = new Spotlight.Builder(this)
                .setTargets(targets)
                .setBackgroundColor(R.color.semi_transparent)
                .setDuration(1000L)
                .setAnimation(new DecelerateInterpolator(2f))
                .build();
        spotlight.start();
    }

    /**
     * Subtracts two widths of the given size from the screen width, e.g. 1080 - 2 × 100 = 880.
     */
    private int getTotalDistance(int width) {
        return screenWidth - (width * 2);
    }

    private Target getActionItemTarget(final int i) {

        final FrameLayout layout = new FrameLayout(this);
        // inflate with a root attaches the layout to that root and returns the root, so mainView
        // is the same FrameLayout whose Y getYForDialog sets below.
        final View mainView = LayoutInflater.from(this).inflate(R.layout.layout_actionitem_target, layout);

        // The annotation image is hidden on every card.
        mainView.findViewById(R.id.img_annotation).setVisibility(View.GONE);
        mainView.findViewById(R.id.exit_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeOverlay();
            }
        });

        // The same radius sizes the circle shape and the inner ring of the ripple.
        float radius = getResources().getDimensionPixelOffset(R.dimen.helpoverlayRadius);
        int effectRadius = getResources().getDimensionPixelOffset(R.dimen.helpoverlayEffectRadius);
        int centreX = getXFromViewImage(data.get(i));
        int centreY = getYFromViewImage(data.get(i));
        // Mutates the card's vertical position in place rather than returning a value.
        getYForDialog(data.get(i), layout, centreY);

        return new Target.Builder()
                .setAnchor(centreX, centreY)
                .setShape(new Circle(radius, Circle.Companion.getDEFAULT_DURATION(), Circle.Companion.getDEFAULT_INTERPOLATOR()))
                .setEffect(new RippleEffect(radius, effectRadius, getResources().getColor(R.color.application_green_color), RippleEffect.Companion.getDEFAULT_DURATION(), RippleEffect.Companion.getDEFAULT_INTERPOLATOR(), ValueAnimator.RESTART))
                .setOverlay(mainView)
                .setOnTargetListener(new OnTargetListener() {

                    // Card text, buttons and counter are filled when the target starts, not when
                    // it is built; i is captured per target, so each card reads its own key.
                    @Override
                    public void onStarted() {
                        // Modify data in Overlay card.
                        TextView heading = (TextView) mainView.findViewById(R.id.card_title);
                        TextView description = (TextView) mainView.findViewById(R.id.card_des);
                        settext(data.get(i), heading, description);

                        // Buttons with their effects.
                        TextView next = (TextView) mainView.findViewById(R.id.card_nxt_btn);
                        TextView back = (TextView) mainView.findViewById(R.id.card_back_btn);
                        TextView skip = (TextView) mainView.findViewById(R.id.tv_skip);
                        setButton(i, back, next, skip);

                        // Set number of cards
                        TextView number = (TextView) mainView.findViewById(R.id.card_number);
                        // For example, i = 2 with five keys shows "3 of 5".
                        number.setText((i + 1) + " of " + data.size());

                    }

                    @Override
                    public void onEnded() {

                    }
                })
                .build();
    }

    /**
     * The "copy" card sits above its anchor by the card height plus 200 px. Every other listed key
     * places the card 180 or 200 px below the anchor, and unknown keys leave the layout's Y
     * unchanged.
     */
    private void getYForDialog(String type, FrameLayout layout, int centreY) {
        switch (type) {

            case "copy":
                layout.setY(centreY - getResources().getDimensionPixelOffset(R.dimen.helpoverlayCardHeight) - 200);
                break;
            case "pitch":
                layout.setY(centreY + 200);
                break;
            case "Exercises":
                layout.setY(centreY + 180);
                break;
            case "menu":
                layout.setY(centreY + 200);
                break;
            case "search":
                layout.setY(centreY + 200);
                break;
            case "Episode Download":
                layout.setY(centreY + 180);
                break;
            case "Bookmark_Episode":
                layout.setY(centreY + 180);
                break;

        }
    }

    /**
     * Returns 0 for keys not listed. Most cases read a passed x, while "menu" is derived from
     * widths: on the home screen, 880 + (100 + 50) + 3 keys = 1033.
     */
    private int getXFromViewImage(String type) {
        int centreX = 0;
        switch (type) {
            case "copy":
                centreX = copyLocation[0];
                break;
            case "pitch":
                centreX = pitchLocation[0];
                break;
            case "Exercises":
                centreX = exerciseLocation[0];
                break;
            case "menu":
                centreX = totalDistance + (searchWidth + centerpoint) + data.size();
                break;
            case "search":
                centreX = searchLocation[0];
                break;
            case "Episode Download":
                // Adds half the download icon width to move from the view's left edge toward the
                // icon's centre, e.g. 40 + 48 / 2 = 64.
                centreX = episodeDownloadLocation[0] + getResources().getDimensionPixelSize(R.dimen.download_icon_width) / 2;
                break;
            case "Bookmark_Episode":
                Drawable drawable = getResources().getDrawable(R.drawable.ic_bookmark);
                int width = drawable.getIntrinsicWidth();
                // Offsets by half the bookmark drawable's intrinsic width plus 10 px.
                centreX = bookmarkLocation[0] + ((width / 2) + 10);
                break;

        }
        return centreX;
    }

    private int getYFromViewImage(String type) {
        int centreY = 0;
        switch (type) {
            case "copy":
                centreY = copyLocation[1];
                break;
            case "pitch":
                centreY = pitchLocation[1];
                break;
            case "Exercises":
                centreY = exerciseLocation[1];
                break;
            case "menu":
                // Centres on the action bar measured from the screen top, e.g. status bar 72 + 168
                // / 2 = 156.
                centreY = getStatusBarHeight() + actionbarHeight / 2;
                break;
            case "search":
                centreY = searchLocation[1];
                break;
            case "Episode Download":
                centreY = episodeDownloadLocation[1] + getResources().getDimensionPixelSize(R.dimen.download_icon_height) / 2;
                break;
            case "Bookmark_Episode":
                Drawable drawable = getResources().getDrawable(R.drawable.ic_bookmark);
                int height = drawable.getIntrinsicHeight();
                // Adds the full intrinsic height of the bookmark drawable, unlike the half offsets
                // used elsewhere.
                centreY = bookmarkLocation[1] + (height);
                break;
        }
        return centreY;
    }

    /**
     * Looks up the platform's status bar dimension by name; getIdentifier returns 0 when it is not
     * found, so the result stays 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Handles four cases. A single card hides back and turns next into finish. The first of
     * several shows skip, hides back and makes next advance. The last of several turns next into
     * finish and makes back go to the previous target. A middle card wires skip, back and next.
     * Skip is made visible only on cards that are not the last; otherwise it keeps the layout's
     * visibility.
     */
    private void setButton(final int i, TextView back, TextView next, TextView skip) {
        if (i == 0) {
            if (i == data.size() - 1) {
                back.setVisibility(View.INVISIBLE);
                next.setText(R.string.finish);
                next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeOverlay();
                    }
                });

            } else {
                skip.setVisibility(View.VISIBLE);
                skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeOverlay();
                    }
                });
                back.setVisibility(View.INVISIBLE);
                next.setText(R.string.next);
                next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        spotlight.next();

                    }
                });
            }

        } else {

            if (i == data.size() - 1) {

                next.setText(R.string.finish);
                next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeOverlay();
                    }
                });
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        spotlight.previous();
                    }
                });

            } else {

                skip.setVisibility(View.VISIBLE);
                skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeOverlay();
                    }
                });
                back.setText(R.string.back);
                next.setText(R.string.next);
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        spotlight.previous();
                    }
                });
                next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        spotlight.next();
                    }
                });
            }

        }
    }

    /**
     * Keys not listed keep the layout's default text. Three cases pass the string through
     * Html.fromHtml, so markup in those resources is rendered rather than shown literally.
     */
    private void settext(String type, TextView heading, TextView description) {
        switch (type) {
            case "copy":
                heading.setText(getString(R.string.copy));
                description.setText(getString(R.string.help_overlay_text1));
                break;
            case "pitch":
                heading.setText(getString(R.string.audio_speed));
                description.setText(getString(R.string.help_pitch));
                break;
            case "Exercises":
                heading.setText(getString(R.string.help_exercises_text));
                description.setText(getString(R.string.help_overlay_exercises));
                break;
            case "menu":
                heading.setText(getString(R.string.menu));
                description.setText(Html.fromHtml(getString(R.string.help_overlay_menu)));
                break;
            case "search":
                heading.setText(getString(R.string.search_item));
                description.setText(getString(R.string.help_search));
                break;
            case "Episode Download":
                heading.setText(getString(R.string.ep_download_header));
                description.setText(Html.fromHtml(getString(R.string.ep_download_helpoverlay)));
                break;
            case "Bookmark_Episode":
                heading.setText(getString(R.string.bookmark_header));
                description.setText(Html.fromHtml(getString(R.string.bookmark_des)));
                break;
        }
    }

    private void closeOverlay() {
        // The spotlight is finished before the activity, then the exit animation is replaced with
        // a fade out.
        spotlight.finish();
        finish();
        overridePendingTransition(0, android.R.anim.fade_out);
        // The home flag is set on every close, while the episode-screen flag is set only when the
        // tour was not launched from home.
        if (!isFromHomeScreen) {
            Utils.setOverlayScreenDisplayed(HelpOverlay.this, true);
        }
        Utils.setOverlayScreenDisplayedOnHome(HelpOverlay.this, true);
    }

    @Override
    public void onBackPressed() {
        // Back sets the same flags as closeOverlay but does not call spotlight.finish;
        // super.onBackPressed ends the activity.
        if (!isFromHomeScreen) {
            Utils.setOverlayScreenDisplayed(HelpOverlay.this, true);
        }
        Utils.setOverlayScreenDisplayedOnHome(HelpOverlay.this, true);
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        // Clears the static AudioTSActivity flag only for episode-screen launches. onStop also
        // runs when the activity is merely hidden, not just when it closes.
        if (!isFromHomeScreen) {
            AudioTSActivity.isHelpOverlayVisible = false;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
