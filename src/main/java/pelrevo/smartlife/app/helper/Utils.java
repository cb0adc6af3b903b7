package pelrevo.smartlife.app.helper;

import android.content.Context;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class Utils {

    private Context context;

    public Utils(Context context) {
        this.context = context;
    }

    /**
     * The walkthrough images: files of the assets folder PHOTO_ALBUM with an extension of
     * FILE_EXTN, by name, as "file:///android_asset/..." paths the image loaders read.
     */
    public ArrayList<String> getNavigationScreensPath() {
        ArrayList<String> filePaths = new ArrayList<>();
        try {
            String[] files = context.getAssets().list(AppConstant.PHOTO_ALBUM);
            Arrays.sort(files);
            for (String file : files) {
                String extension = file.substring(file.lastIndexOf('.') + 1).toLowerCase(Locale.US);
                if (AppConstant.FILE_EXTN.contains(extension)) {
                    filePaths.add("file:///android_asset/" + AppConstant.PHOTO_ALBUM + "/" + file);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filePaths;
    }

    /**
     * Time left until endsAt ("yyyy-MM-dd HH:mm:ss"), e.g. "2 дн. 03:15:20" or "03:15:20" on the
     * last day; "Акция завершена" once that moment has passed.
     */
    public static String timeToEndString(String endsAt) {
        long left;
        try {
            left = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(endsAt).getTime()
                    - System.currentTimeMillis();
        } catch (ParseException e) {
            return "";
        }
        if (left <= 0) {
            return "Акция завершена";
        }
        long seconds = left / 1000;
        long days = seconds / 86400;
        String time = String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600 % 24, seconds / 60 % 60, seconds % 60);
        return days > 0 ? days + " дн. " + time : time;
    }
}
