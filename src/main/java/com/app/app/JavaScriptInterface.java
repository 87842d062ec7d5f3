package com.app.app;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves blob: downloads. Secondactivity registers it on the WebView under the name AppConstants.USER_AGENT and
 * loads getBase64StringFromBlobUrl for a blob: URL; the page's script then hands the blob, base64, to
 * getBase64FromBlobData, which writes it to the public Downloads folder.
 */
public class JavaScriptInterface {

    private final Context context;

    public JavaScriptInterface(Context context) {
        this.context = context;
    }

    /**
     * Returns a javascript: URL that reads the blob at blobUrl as a data URL and hands it to this interface.
     * A non-empty mimeType names the file's type in place of the blob's own.
     */
    public static String getBase64StringFromBlobUrl(String blobUrl, String mimeType) {
        return "javascript: var xhr = new XMLHttpRequest();"
                + "xhr.open('GET', '" + blobUrl + "', true);"
                + "xhr.responseType = 'blob';"
                + "xhr.onload = function(e) {"
                + "  if (this.status == 200) {"
                + "    var reader = new FileReader();"
                + "    reader.onloadend = function() {"
                + "      window['" + AppConstants.USER_AGENT + "'].getBase64FromBlobData(reader.result, '" + mimeType + "');"
                + "    };"
                + "    reader.readAsDataURL(this.response);"
                + "  }"
                + "};"
                + "xhr.send();";
    }

    /**
     * Decodes a data URL ("data:TYPE;base64,DATA") and saves it in Downloads.
     */
    @JavascriptInterface
    public void getBase64FromBlobData(String base64Data, String mimeType) throws IOException {
        int comma = base64Data.indexOf(',');
        if (mimeType == null || mimeType.isEmpty()) {
            mimeType = base64Data.substring(base64Data.indexOf(':') + 1, base64Data.indexOf(';'));
        }
        byte[] bytes = Base64.decode(base64Data.substring(comma + 1), Base64.DEFAULT);
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        File file = new File(dir, "download_" + System.currentTimeMillis() + (extension == null ? "" : "." + extension));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(context, "Download Saved", Toast.LENGTH_SHORT).show());
    }
}
