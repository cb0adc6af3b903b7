/*
 * Saves a QR bitmap as a PNG under a fixed file name in an app-private directory and reports that
 * file's path. Each save overwrites the previous image. getQrFilePath returns null until the first
 * successful save.
 */
package pelrevo.smartlife.app.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class QrUtils {

    private static final String TAG = "QrOptions";
    public static final String QR_IMG_NAME = "user_qr_code.png";

    public static void saveQr(Context context,Bitmap QrBitmap) {
        File imgFile = getOutputMediaFile(context);

        if (imgFile == null){
            Log.d(TAG, "Error creating media file, check storage permissions: ");
            return;
        }
        try {
            FileOutputStream fos = new FileOutputStream(imgFile);
            // PNG is lossless, so the quality value 90 has no effect on the output.
            QrBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d(TAG, "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d(TAG, "Error accessing file: " + e.getMessage());
        }
    }

    private static File getOutputMediaFile(Context mContext){
        ContextWrapper cw = new ContextWrapper(mContext.getApplicationContext());
        // getDir creates the private "imageDir" directory when it does not exist yet.
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        return new File(directory, QR_IMG_NAME);
    }

    public static String getQrFilePath(Context mContext) {
        File imgFile = getOutputMediaFile(mContext);
        // Returns null instead of a path when no image has been saved.
        return imgFile.exists() ? imgFile.getPath() : null;
    }
}
