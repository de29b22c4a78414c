/*
 * Shows an editable, prefilled Facebook share message for an episode and posts it to the user's
 * wall. The constructor builds the text from JSON episode and series names looked up by the locale
 * key. It wires Cancel and Send, keeps Send disabled while the box is empty, and sizes the window
 * to 95% of the screen width. Send closes the dialog, shows a spinner, and posts on a worker
 * thread through ShareDialog.facebookConnector; success or failure toasts are posted back through
 * a Handler. The TSBaseActivity footer is hidden while the user edits and shown again on cancel or
 * after posting.
 */
package hk.jalrera.epodcast.facebook;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import hk.jalrera.epodcast.R;
import hk.jalrera.epodcast.series.episodes.ShareDialog;
import hk.jalrera.epodcast.series.episodes.TSBaseActivity;
import hk.jalrera.epodcast.tagmanager.GTMUtility;
import hk.jalrera.epodcast.utils.Constants;
import hk.jalrera.epodcast.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class FacebookShareDialog extends Dialog implements View.OnClickListener {
    Context ctx;
    EditText textBox;
    String seriesId;
    String episodeName;
    String seriesName;
    String episodeId;
    String iconUrl;
    /**
     * Key read from both the episode and series name JSON objects, such as "english", "spanish" or
     * "japanese"; if either object lacks this key, the message builders return an empty string.
     */
    String locale=null;
    boolean isVideo;

    public FacebookShareDialog(Context ctx, boolean isVideo, String seriesName, String episodeName, String iconUrl, String seriesId, String locale, String episodeId) {
        // The panel theme gives a frameless window; the title is removed and the width is set
        // explicitly further down.
        super(ctx, android.R.style.Theme_Light_Panel);
        this.ctx = ctx;
        this.isVideo=isVideo;
        this.seriesName=seriesName;
        this.episodeName=episodeName;
        this.iconUrl=iconUrl;
        this.seriesId=seriesId;
        this.locale=locale;
        this.episodeId = episodeId;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fb_share_layout);
        // Neither the back key nor an outside touch closes the dialog, so it ends only through the
        // Cancel or Send buttons.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);

        Button leftButton = (Button) findViewById(R.id.leftIcon);
        leftButton.setOnClickListener(FacebookShareDialog.this);
        final Button rightButton = (Button) findViewById(R.id.rightIcon);
        rightButton.setOnClickListener(FacebookShareDialog.this);

        textBox = (EditText) findViewById(R.id.twitterMessage);
        // The prefilled text is set before the watcher is attached below, so this does not run the
        // enable check; Send starts in whatever state the layout gives it.
        textBox.setText(getFacebookMsg());
        textBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TSBaseActivity.bottomFooterGone();

            }
        });

        // Puts the cursor after the prefilled text; getFacebookMsg is called a second time here
        // and returns the same string.
        textBox.setSelection(getFacebookMsg().length());
        // Send is only enabled while the message is not empty
        TextWatcher fieldValidatorTextWatcher = new TextWatcher(){
            public void onTextChanged(CharSequence s, int start, int before, int count){
                TSBaseActivity.bottomFooterGone();
                if(textBox.getText().length() == 0){
                    rightButton.setClickable(false);
                    rightButton.setEnabled(false);
                }else {
                    rightButton.setClickable(true);
                    rightButton.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                TSBaseActivity.bottomFooterGone();

            }

            @Override
            public void afterTextChanged(Editable s) {
                TSBaseActivity.bottomFooterGone();

            }
        };
        textBox.addTextChangedListener(fieldValidatorTextWatcher);

        // Uses the shared Constants.SCREEN_WIDTH when it is not -1, else the display width; for
        // example, 1080 px gives 1080 * 95 / 100 = 1026 px, with height wrapping the content.
        WindowManager wm = (WindowManager) this.ctx.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        if (Constants.SCREEN_WIDTH != -1) {
            this.getWindow().setLayout(Constants.SCREEN_WIDTH * 95 / 100, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            this.getWindow().setLayout(width * 95 / 100, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        }


    }


    /**
     * Builds a longer, locale-specific message: two fixed series ids get fixed text, and other
     * series get a lesson label taken from the episode name plus the series title, ordered by
     * locale and by isVideo.
     */
    private String getFacebookMsg1() {
        String msg = "";
        if (seriesId.equalsIgnoreCase("EP10001")) {
            msg = ctx.getResources().getString(R.string.FB_FREE_MSG)+" " + "https://cdn.podcast-app.example/content_live/deeplink.html?seriesid=";
        } else if (seriesId.equalsIgnoreCase("EP10002")) {
            msg = ctx.getResources().getString(R.string.FB_FREE_MSG2)+" " + "https://cdn.podcast-app.example/content_live/deeplink.html?seriesid=";
        } else {
            try {
                JSONObject episodeNames = new JSONObject(episodeName);
                boolean digitNumber = false;
                String lesionName = episodeNames.getString(locale);
                // A name starting with a digit loses its digits, dots and quotes and is re-quoted,
                // so "3. Greetings" becomes "\"Greetings\""; any other name keeps only its digits,
                // so "Lesson 12" becomes "12". An empty name makes charAt throw, which the outer
                // catch turns into an empty message.
                try {
                    // Throws when the name does not start with a digit
                    Integer.parseInt(String.valueOf(lesionName.charAt(0)));
                    lesionName = episodeNames.getString(locale).replaceAll("[0-9]", "").replace(".", "").replace("\"", "").replace("\uFFFD", "").replace("\uFFFD", "").trim();
                    lesionName = "\"" + lesionName + "\"";
                    // For Spanish and Japanese, the digit-first case keeps only the digits
                    // instead, so "3. Saludos" gives "3".
                    if (locale.equalsIgnoreCase("spanish") || locale.equalsIgnoreCase("japanese")) {
                        StringBuffer value = new StringBuffer();
                        Pattern p = Pattern.compile("[0-9]+");
                        Matcher m = p.matcher(episodeNames.getString(locale));
                        while (m.find()) {
                            value.append(m.group());
                        }
                        lesionName = value.toString();
                    }
                } catch (NumberFormatException nfe) {
                    // Marks that the label is a bare number, which the English branch uses to put
                    // FB_MSG2 before it.
                    digitNumber = true;
                    StringBuffer value = new StringBuffer();
                    Pattern p = Pattern.compile("[0-9]+");
                    Matcher m = p.matcher(lesionName);
                    while (m.find()) {
                        value.append(m.group());

                    }
                    lesionName = value.toString();
                }

                StringUtils.getTokens(lesionName, " ", false);
                JSONObject seriesNames = new JSONObject(seriesName);
                String seriesTitle = seriesNames.getString(locale).replace("\"", "").replace("\uFFFD", "").replace("\uFFFD", "").trim();
                // In Japanese the quoted series title comes before the label, and the video and
                // audio cases build the same text.
                if (locale.equalsIgnoreCase("japanese")) {
                    if (isVideo) {
                        msg = ctx.getResources().getString(R.string.FB_MSG1) + " \"" + seriesTitle + "\" " + ctx.getResources().getString(R.string.FB_MSG4) + " " + lesionName + " " + ctx.getResources().getString(R.string.FB_MSG5) + " " + "https://cdn.podcast-app.example/content_live/deeplink.html?seriesid=";
                    } else {
                        msg = ctx.getResources().getString(R.string.FB_MSG1) + " \"" + seriesTitle + "\" " + ctx.getResources().getString(R.string.FB_MSG4) + " " + lesionName + " " + ctx.getResources().getString(R.string.FB_MSG5) + " " + "https://cdn.podcast-app.example/content_live/deeplink.html?seriesid=";
                    }

                } else if (locale.equalsIgnoreCase("english")) {
                    // In English a numeric label gets FB_MSG2 before it; video messages end with
                    // FB_MSG5 and audio messages end with FB_MSG6.
                    if (digitNumber) {
                        if (isVideo) {
                            msg = ctx.getResources().getString(R.string.FB_MSG1) + " " + ctx.getResources().getString(R.string.FB_MSG2) + " " + lesionName + " " + ctx.getResources().getString(R.string.FB_MSG4) + " \"" + seriesTitle + "\" " + ctx.getResources().getString(R.string.FB_MSG5) + " " + "https://cdn.podcast-app.example/content_live/deeplink.html?seriesid=";
                        } else {
                            msg = ctx.getResources().getString(R.string.FB_MSG1) + " " + ctx.getResources().getString(R.string.FB_MSG2) + " " + lesionName + " " + ctx.getResources().getString(R.string.FB_MSG4) + " \"" + seriesTitle + "\" " + ctx.getResources().getString(R.string.FB_MSG6) + " " + "https://cdn.podcast-app.example/content_live/deeplink.html?seriesid=";
                        }
                    } else {
                        if (isVideo) {
                            msg = ctx.getResources().getString(R.string.FB_MSG1) + " " + lesionName + " " + ctx.getResources().getString(R.string.FB_MSG4) + " \"" + seriesTitle + "\" " + ctx.getResources().getString(R.string.FB_MSG5) + " " + "https://cdn.podcast-app.example/content_live/deeplink.html?seriesid=";
                        } else {
                            msg = ctx.getResources().getString(R.string.FB_MSG1) + " " + lesionName + " " + ctx.getResources().getString(R.string.FB_MSG4) + " \"" + seriesTitle + "\" " + ctx.getResources().getString(R.string.FB_MSG6) + " " + "https://cdn.podcast-app.example/content_live/deeplink.html?seriesid=";

                        }
                    }


                } else {
                    // Other locales join FB_MSG1 directly, with no space, to FB_MSG2 for video or
                    // FB_MSG3 for audio.
                    if (isVideo) {
                        msg = ctx.getResources().getString(R.string.FB_MSG1) + ctx.getResources().getString(R.string.FB_MSG2) + " " + lesionName + " " + ctx.getResources().getString(R.string.FB_MSG4) + " \"" + seriesTitle + "\" " + ctx.getResources().getString(R.string.FB_MSG5) + " " + "https://cdn.podcast-app.example/content_live/deeplink.html?seriesid=";

                    } else {
                        msg = ctx.getResources().getString(R.string.FB_MSG1) + ctx.getResources().getString(R.string.FB_MSG3) + " " + lesionName + " " + ctx.getResources().getString(R.string.FB_MSG4) + " \"" + seriesTitle + "\" " + ctx.getResources().getString(R.string.FB_MSG6) + " " + "https://cdn.podcast-app.example/content_live/deeplink.html?seriesid=";

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return msg;
    }

    /**
     * Builds the text actually shown: FB_MSG, the quoted episode name for the locale, then the
     * link. For example, {"english":"Greetings"} with locale "english" gives FB_MSG + "
     * \"Greetings\"  - " + link. Invalid JSON or a missing key returns "".
     */
    private String getFacebookMsg() {
        String msg = "";
        try {
            JSONObject episodeNames = new JSONObject(episodeName);
            String lesionName = episodeNames.getString(locale);
            // The series name must be valid JSON with the locale, otherwise no message is built
            JSONObject seriesNames = new JSONObject(seriesName);
            seriesNames.getString(locale).replace("\"", "").trim();
            msg = ctx.getResources().getString(R.string.FB_MSG) + lesionName+"\"  - https://cdn.podcast-app.example/content_live/deeplink.html?seriesid=";
            msg = ctx.getResources().getString(R.string.FB_MSG) +" \"" + lesionName+"\"  - https://cdn.podcast-app.example/content_live/deeplink.html?seriesid=";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Cancel closes the dialog and restores the footer; Send posts only when the box has text.
     * Each button records its own share event with the episode id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.leftIcon) {
            this.cancel();
            TSBaseActivity.bottomFooterVisible();
            GTMUtility.addShareEvent(FacebookShareDialog.this.getContext(), "Facebook_Cancel", episodeId);
        } else if (id == R.id.rightIcon) {
            // Covers the case where the prefilled message is empty but Send was never disabled,
            // because the watcher has not fired yet.
            if (textBox.getText().toString().length() != 0) {
                this.postMessage();
            }
            // The send event is recorded even when the text is empty and nothing is posted.
            GTMUtility.addShareEvent(FacebookShareDialog.this.getContext(), "Facebook_SendtoFacebook", episodeId);
        }
    }


    /**
     * Posted to mFacebookHandler from the worker thread, so the toast is shown on the Handler's
     * thread.
     */
    final Runnable mUpdateFacebookNotificationSuccess = new Runnable() {
        public void run() {
            Toast.makeText(ctx, ctx.getResources().getString(R.string.FB_SUCESS_MESSAGE), Toast.LENGTH_LONG).show();
        }
    };

    final Runnable mUpdateFacebookNotificationFailed = new Runnable() {
        public void run() {
            Toast.makeText(ctx, ctx.getResources().getString(R.string.FB_FAILED_MESSAGE), Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that constructs
     * the dialog.
     */
    private final Handler mFacebookHandler = new Handler();

    /**
     * Closes the dialog first, then shows a non-cancelable spinner while the post runs on a new
     * thread, so the post call does not block the thread that shows the UI.
     */
    private void postMessage() {
        this.cancel();
        final ProgressDialog mSpinner = new ProgressDialog(FacebookShareDialog.this.getContext());
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setMessage(ctx.getResources().getString(R.string.FB_wait));
        mSpinner.setCancelable(false);
        mSpinner.setIndeterminate(false);
        mSpinner.show();
        new Thread() {
            public void run() {

                try {
                    // The spinner is dismissed on both the success and the failure path, and each
                    // path then queues its own toast.
                    ShareDialog.facebookConnector.postMessageOnWall(textBox.getText().toString(), "https://fbcdn-photos-e-a.akamaihd.net/hphotos-ak-ash3/t39.2081-0/10333104_566632050117714_907527573_n.png");
                    mSpinner.dismiss();
                    mFacebookHandler.post(mUpdateFacebookNotificationSuccess);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("Facebook", "Facebook error " + e.getMessage());
                    mSpinner.dismiss();
                    mFacebookHandler.post(mUpdateFacebookNotificationFailed);
                }
                // Kept in a separate try so that a failure while restoring the footer is only
                // logged, after the post result has already been reported.
                try {
                    TSBaseActivity.bottomFooterVisible();
                } catch (Exception e) {
                    Log.i("Facebook", "Facebook error " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
