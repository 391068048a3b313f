/*
 * Shows the first-run dialogs: a what's-new list until it has been closed once, and an EULA until
 * it is accepted. showStartupDialogs must run first, because it sets the shared prefs and the
 * onAccepted callback that the button listeners read. The what's-new Close button runs onAccepted;
 * the EULA agree button only records agreement.
 */
package app.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import com.weltavio.androget.AndroGET;
import com.weltavio.gandrogetpro.R;

public class StartupDialogs {
    /**
     * Set by showStartupDialogs to the "AppFeatures" file and null before that, so
     * showWhatsNewIfNeeded and the listeners depend on that call.
     */
    static SharedPreferences prefs;
    static Runnable onAccepted;

    static void showWhatsNewIfNeeded(Context context) {
        if (!prefs.getBoolean("dontshowagain", false)) {
            showWhatsNew(context);
        }
    }

    public static void showStartupDialogs(Context context, Runnable onAccepted) {
        StartupDialogs.onAccepted = onAccepted;
        prefs = context.getSharedPreferences("AppFeatures", Context.MODE_PRIVATE);
        // Both dialogs can be shown in the same call, what's-new first.
        showWhatsNewIfNeeded(context);
        if (!prefs.getBoolean("hasagreed", false)) {
            showEula(context);
        }
    }

    public static void showEula(final Context context) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle(R.string.eula_title);
        WebView webView = new WebView(context);
        webView.loadUrl("file:///android_asset/html/eula.html");
        builder.setView(webView);

        builder.setPositiveButton(R.string.agree, new EulaAgreeListener());
        builder.setNegativeButton(R.string.no_agree, new EulaDeclineListener(context));
        builder.show();
    }

    public static void showWhatsNew(final Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The dialog can't be cancelled, so only the Close button ends it and runs onAccepted.
        builder.setCancelable(false);
        builder.setTitle(context.getResources().getString(R.string.whats_new));

        String html = "<ul>\n";
        // Each CHANGES entry becomes a list item, so any markup in an entry is rendered as HTML.
        for (String feature : AndroGET.CHANGES) {
            html += "<li>" + feature + "</li>\n";
        }
        html += "</ul>\n";

        WebView webView = new WebView(context);
        webView.loadData(html, MimeTypeMap.getSingleton().getMimeTypeFromExtension("html"), "UTF-8");
        builder.setView(webView);

        builder.setPositiveButton(R.string.lblClose, new WhatsNewCloseListener());
        builder.show();
    }
}
