/*
 * Shared constants: grid padding and column count, an album name, and the image extensions jpg,
 * jpeg and png.
 */
package pelrevo.smartlife.app.helper;

import java.util.Arrays;
import java.util.List;

public class AppConstant {
    public static final int GRID_PADDING = 8;
    public static final String PHOTO_ALBUM = "NAT";
    public static final int NUM_OF_COLUMNS = 3;
    public static final List<String> FILE_EXTN = Arrays.asList("jpg", "jpeg", "png");
}
