/*
 * Settings screen where the user picks a light, dark or system-following theme and a font size for
 * the audio script. On creation it maps the device's ISO3 language to one of three locale names,
 * defaulting to english, and writes that name to the settings store if it differs from the stored
 * one. It then attaches the theme listener before checking the saved theme's radio button, so
 * restoring the saved choice can fire the listener and reapply that night mode. The font size is
 * applied to the sample text and saved only when a drag on the seek bar ends.
 */
package hk.jalrera.epodcast.options;

import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.WindowCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import hk.jalrera.epodcast.R;
import hk.jalrera.epodcast.database.dao.SettingsDao;
import hk.jalrera.epodcast.model.databse.Settings;
import hk.jalrera.epodcast.tagmanager.GTMUtility;
import hk.jalrera.epodcast.utils.Utils;

import java.util.Locale;

public class SettingActivity extends AppCompatActivity {
    RadioGroup radioGroup;
    private TextView tv_demoText;
    private SeekBar sb_fontSize;
    private Utils utils;
    /**
     * Ends up holding "english", "spanish" or "japanese" once onCreate has run.
     */
    String locale = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

        getSupportActionBar().hide();
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        setContentView(R.layout.activity_settings);


        // Gives a three-letter code such as "eng"; any code not matched below keeps the "english"
        // set on the next line.
        String language = Locale.getDefault().getISO3Language();
        locale = "english";
        if (language.equalsIgnoreCase("eng")) {
            locale = "english";
        } else if (language.equalsIgnoreCase("spa")) {
            locale = "spanish";
        } else if (language.equalsIgnoreCase("jpn")) {
            locale = "japanese";
        }

        SettingsDao settingsDao = new SettingsDao(this);
        String currentLanguage = settingsDao.getCurrentLanguage();
        // The comparison ignores case, so a stored "English" is not rewritten. For example, a
        // Spanish device with "english" stored updates row id 1 to "spanish". A failed update is
        // only printed, so the screen still opens.
        if (!locale.equalsIgnoreCase(currentLanguage)) {
            Settings settings = new Settings();
            settings.setId(1);
            settings.setCurrentLanguage(locale);
            try {
                settingsDao.updateCurrentLanguage(settings);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        getIntent();
        utils = new Utils(this);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GTMUtility.pushOpenScreenEvent(SettingActivity.this, "Setting");
        GTMUtility.pushFireEvent();
    }

    private void checkRadioButton() {
        // A stored "default" is turned into "light" or "dark" from the current night-mode bits and
        // saved, so a concrete radio button can be shown. An undefined night mode keeps "default".
        if (Utils.getSettingsThemeValue(this).equals("default")) {
            switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                case Configuration.UI_MODE_NIGHT_NO:
                    Utils.setSettingsThemeValue(this, "light");
                    break;
                case Configuration.UI_MODE_NIGHT_YES:
                    Utils.setSettingsThemeValue(this, "dark");
                    break;
                case Configuration.UI_MODE_NIGHT_UNDEFINED:
                    Utils.setSettingsThemeValue(this, "default");
                    break;
            }
        }

        // Starting with the Default button means an unrecognised stored value still checks
        // Default.
        RadioButton radioButton = findViewById(R.id.radioDefault);
        switch (Utils.getSettingsThemeValue(this)) {
            case "default":
                radioButton = findViewById(R.id.radioDefault);
                break;
            case "dark":
                radioButton = findViewById(R.id.radioDark);
                break;
            case "light":
                radioButton = findViewById(R.id.radioLight);
                break;
        }

        // The listener is already attached at this point, so checking a button that was not
        // checked before runs onCheckedChanged. That reapplies the night mode and, for dark or
        // light, logs the analytics event again.
        radioButton.setChecked(true);
    }

    /**
     * Sends a "theme_selected" event whose "mode" parameter holds the chosen theme; the listener
     * calls it only for dark and light.
     */
    private void sendFirebaseEventForTheme(String mode) {
        Bundle bundle = new Bundle();
        bundle.putString("mode", mode);

        // Obtain the FirebaseAnalytics instance
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Log the event
        mFirebaseAnalytics.logEvent("theme_selected", bundle);
    }

    private void init() {
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Any id other than dark or light stores "default" and follows the system's night
                // mode again.
                String theme = "default";
                if (checkedId == R.id.radioDark) {
                    theme = "dark";
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    sendFirebaseEventForTheme("dark");
                } else if (checkedId == R.id.radioLight) {
                    theme = "light";
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    sendFirebaseEventForTheme("light");
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                }
                Utils.setSettingsThemeValue(SettingActivity.this, theme);
            }
        });
        checkRadioButton();

        //initial seekbar layout
        tv_demoText = (TextView) findViewById(R.id.tv_demoText);
        sb_fontSize = (SeekBar) findViewById(R.id.seekbar_fontSize);
        // A stored size of 0 counts as unset, which leaves the layout's default text size and bar
        // position. Otherwise the same number serves as both text size and bar progress, so a
        // stored 18 gives text size 18 and progress 18.
        if (utils.getAudioScriptFontSize() != 0) {
            tv_demoText.setTextSize(utils.getAudioScriptFontSize());
            sb_fontSize.setProgress(utils.getAudioScriptFontSize());
        }
        sb_fontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the latest progress during a drag. It is seeded on touch start, so a tap
            // without movement still saves the current position.
            int progressChangedValue = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progressChangedValue = progress; // update variable
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                progressChangedValue = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The size is applied and saved only on release, so intermediate drag values are
                // never written.
                tv_demoText.setTextSize(progressChangedValue);
                utils.setAudioScriptFontSize(progressChangedValue);
            }
        });
    }
}
