/*
 * Posts a form to a URL and parses the whole response body as a single JSON object. Each stage
 * fails quietly: a failed request leaves the stream null, a failed read leaves an empty body, and
 * text that does not parse gives null. Callers therefore only need to check for null.
 */
package app.core;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpUtils {
    public static JSONObject executePost(String url, UrlEncodedFormEntity entity) {

        InputStream is = null;
        String result = "";
        JSONObject json = null;
        try {

            HttpClient httpclient = new DefaultHttpClient();

            HttpPost httppost = new HttpPost(url);

            // A null entity sends a POST with no body.
            if (entity != null)
                httppost.setEntity(entity);

            HttpResponse response = httpclient.execute(httppost);
            HttpEntity resultEntity = response.getEntity();
            is = resultEntity.getContent();
        } catch (Exception e) {

        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();
            result = sb.toString();
        } catch (Exception e) {

            result = "";
        }
        try {
            json = new JSONObject(result);
        } catch (JSONException e) {

            json = null;
        }
        return json;
    }
}
