/*
 * Parses URLs with java.net.URL to check the scheme, build an origin string and derive a download
 * file name. Parse failures give false, null or a random "download" name.
 */
package app.core;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Random;

public class UrlUtils {

    public static boolean isSupportedUrl(String url) {
        boolean isValid = false;

        try {
            URL u = new URL(url);
            // Only http, https and ftp pass; a URL that can't be parsed also returns false.
            if (
                    !u.getProtocol().equals("http") &&
                            !u.getProtocol().equals("https") &&
                            !u.getProtocol().equals("ftp")
                    )
                return false;

            isValid = true;
        } catch (MalformedURLException e) {
            //leave as is
        }

        return isValid;
    }

    public static String getOrigin(String url) {
        String text = null;

        try {
            StringBuilder builder = new StringBuilder("");

            URL u = new URL(url);

            int port = (u.getPort() == -1) ? u.getDefaultPort() : u.getPort();

            text = builder.append(u.getProtocol())
                    .append("://")
                    .append(u.getAuthority().replaceFirst("(:[\\d]+)", ""))
                    .append(":" + String.valueOf(port))
                    .toString();

        } catch (Exception e) {
            //leave as is
            e.printStackTrace();
        }

        return text;
    }

    public static String getFileNameFromUrl(String url) {
        //this handles NULLS as well
        String fName = "";

        try {
            URL u = new URL(url);
            String dUrl = URLDecoder.decode(u.getFile());
            fName = dUrl.substring(dUrl.lastIndexOf('/') + 1);
            while (fName.contains("?")) {
                fName = fName.substring(0, fName.lastIndexOf('?'));
            }
            //remove "&key=value" parameters if they exist
            fName = fName.replaceAll("(&[^&]+=[^&]+)+", "");
        } catch (Exception er) {
            // Any failure, including a null or malformed url, gives "download" followed by a
            // random int, which can be negative.
            Random r = new Random();
            fName = "download".concat(String.valueOf(r.nextInt()));
        }

        return fName;
    }

}
