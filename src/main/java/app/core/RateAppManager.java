/*
 * Counts app launches in the "apprater" preferences and shows a rate-the-app dialog once at least
 * seven launches have been counted, until the user opts out. The dialog's buttons get the same
 * editor, so the choices they commit land in the same preferences file. The store link is chosen
 * from LicenseManager.store.
 */
package app.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.weltavio.gandrogetpro.R;

public class RateAppManager {

    public static void checkAndPrompt(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        // One editor collects the launch count and first-launch time, and it is committed at the
        // end, after any prompt is shown.
        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero means no first launch has been stored yet, so the current time is recorded just
        // once.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // E.g. on the seventh launch the count reaches 7 and the prompt appears. It appears again
        // on every later launch until rating or "no thanks" sets dontshowagain.
        if (launch_count >= 7 && (System.currentTimeMillis() >= date_firstLaunch + 0)) {
            showRatePrompt(context, editor);
        }

        editor.commit();
    }

    public static void showRatePrompt(final Context context, final SharedPreferences.Editor editor) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.rate_app);
        builder.setMessage(R.string.rate_msg);

        // surl stays null for any store value not listed below.
        String surl = null;

        if (LicenseManager.store == StoreType.AMZN)
            surl = "http://www.amazon.com/gp/mas/dl/android?p=com.exampledev.androget";
        else if (LicenseManager.store == StoreType.GOOG)
            surl = "market://details?id=com.exampledev.gandrogetpro";
        else if (LicenseManager.store == StoreType.AKSL)
            surl = "http://www.exampledev.example/apps";
        else if (LicenseManager.store == StoreType.SMSNG)
            surl = "http://www.samsungapps.com";

        builder.setPositiveButton(R.string.rate, new RateClickListener(context, surl, editor));

        builder.setNeutralButton(R.string.not_now, new RemindLaterListener());

        builder.setNegativeButton(R.string.no_thanks, new NoThanksListener(editor));

        try {
            builder.show();

            // The license check runs only if showing the dialog did not throw; errors from either
            // step are ignored.
            new LicenseManager(context).check();
        } catch (Exception er) {

        }
    }

}
