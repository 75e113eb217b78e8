/*
 * Fetches a URL with HttpURLConnection and returns the whole response body as one string, closing
 * the stream and connection afterwards.
 */
package com.peltabex.office_attendance.CRM_Map;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlDownloader {
  public String download(String strUrl) throws IOException {
    String data = "";
    InputStream iStream = null;
    HttpURLConnection urlConnection = null;
    try {
      URL url = new URL(strUrl);
      urlConnection = (HttpURLConnection) url.openConnection();
      urlConnection.connect();
      iStream = urlConnection.getInputStream();
      BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
      StringBuffer sb = new StringBuffer();
      String line = "";
      // readLine drops line breaks and none are put back, so a body with the two lines "a" and "b"
      // comes back as "ab".
      while ((line = br.readLine()) != null) {
        sb.append(line);
      }
      data = sb.toString();
      Log.d("downloadUrl", data.toString());
      br.close();
    } catch (Exception e) {
      // Any failure while connecting or reading is only logged, and data is assigned only after
      // the full read, so the method then returns an empty string; only the closing steps below
      // can throw.
      Log.d("Exception", e.toString());
    } finally {
      // the stream or connection may be missing when opening failed
      if (iStream != null) {
        iStream.close();
      }
      if (urlConnection != null) {
        urlConnection.disconnect();
      }
    }
    return data;
  }
}
