/*
 * Shows a modal rate-the-app prompt whose title comes from a JSON object keyed by device language,
 * with three rows: rate now, remind me later and no thanks. The constructor builds the whole
 * dialog and routes every row click to onClick, which acts on the choice and then dismisses. Back
 * presses are swallowed and outside touches do not cancel, so tapping a row is the only way to
 * close it.
 */
package hk.jalrera.epodcast.series.episodes;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TableRow;
import android.widget.TextView;

import hk.jalrera.epodcast.R;
import hk.jalrera.epodcast.utils.Utils;

import java.util.Locale;

import org.json.JSONObject;

public class ApplicationRateDialog extends Dialog implements View.OnClickListener {

  private static final String TAG = "ApplicationRateDialog";

  private Context context = null;

  public ApplicationRateDialog(Context context, String rateAppDialogJSON) {
    super(context, android.R.style.Theme_Light_Panel);
    // The no-title window feature has to be requested before setContentView or the call throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.context = context;
    setContentView(R.layout.application_rate_dialog);
    this.setCanceledOnTouchOutside(false);

    // The ISO 639-2 code of the default locale picks the JSON key: "eng", "spa" and "jpn" map to
    // their names, and any other language keeps the "english" default.
    String locale = Locale.getDefault().getISO3Language();
    String language = "english";
    if (locale.equalsIgnoreCase("eng")) {
      language = "english";
    } else if (locale.equalsIgnoreCase("spa")) {
      language = "spanish";
    } else if (locale.equalsIgnoreCase("jpn")) {
      language = "japanese";
    }

    TextView title = (TextView) findViewById(R.id.application_rate_dialog_title);
    try {
      // A malformed string or a missing language key throws here, and the title then keeps
      // whatever text the layout gives it.
      JSONObject jsonObject = new JSONObject(rateAppDialogJSON);
      title.setText(jsonObject.getString(language));
    } catch (Exception e) {
      e.printStackTrace();
    }

    TableRow rateIt = (TableRow) findViewById(R.id.rate_it_now);
    rateIt.setOnClickListener(this);

    TableRow remindMeLater = (TableRow) findViewById(R.id.remind_me_later);
    remindMeLater.setOnClickListener(this);

    TableRow noThanks = (TableRow) findViewById(R.id.no_thanks);
    noThanks.setOnClickListener(this);
  }

  @Override
  public void onBackPressed() {
    // override with "empty" implementation to prevent cancellation of dialog
  }

  @Override
  public void onClick(View view) {

    switch (view.getId()) {
      case R.id.rate_it_now:
        try {
          Intent intent = new Intent(Intent.ACTION_VIEW)
              .setData(Uri.parse(
                  "http://play.google.com/store/apps/details?id=hk.jalrera.epodcast"));
          // With no handler for the URL, startActivity throws; the catch lets the version still be
          // recorded and the dialog closed.
          context.startActivity(intent);
        } catch (Exception e) {
          e.printStackTrace();
        }
        Utils.setCurrentVerisonApplicationRated(context);
        break;
      case R.id.no_thanks:
        // This choice and rate-it-now record the current version as rated; remind-me-later falls
        // to the default branch and records nothing.
        Utils.setCurrentVerisonApplicationRated(context);
        break;
      default:
        break;
    }

    // Every row ends here, including remind-me-later, so each tap closes the dialog.
    dismiss();
  }
}
