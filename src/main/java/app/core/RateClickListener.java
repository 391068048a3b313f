/*
 * Opens the store link so the user can rate the app and, if an activity handled the link, stops
 * any further prompts.
 */
package app.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

final class RateClickListener implements DialogInterface.OnClickListener {
    final Context context;
    final String url;
    final SharedPreferences.Editor editor;

    RateClickListener(Context context, String url, SharedPreferences.Editor editor) {
        this.context = context;
        this.url = url;
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        try {
            // The flag is set only after startActivity succeeds. If no activity handles the link,
            // a fixed web store page is opened instead and the flag stays unset.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            editor.putBoolean("dontshowagain", true);
            editor.commit();
        } catch (ActivityNotFoundException e) {
            context.startActivity(
                    new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://market.android.com/details?id=com.exampledev.gandrogetpro")));
        } catch (Exception e) {
            // Any other exception is printed and otherwise ignored.
            e.printStackTrace();
        }
    }
}
