/*
 * Builds the multipart form body for a favorite request from the activity's device token, a set of
 * ids and a type string such as one of the three type constants. Each update call replaces the
 * held entity with a new one, so fields never pile up across calls. The getter returns whatever
 * the latest call built, or an empty entity before any call.
 */
package pelrevo.smartlife.app;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import pelrevo.smartlife.app.activity.FragmentHolderActivity;

public class FavoriteHolder {
    public static final String TYPE_BRAND = "brand";
    public static final String TYPE_CATEGORY = "category";
    public static final String TYPE_SUBCATEGORY = "subcategory";

    private FragmentHolderActivity activity;
    private MultipartEntity favoriteMultipartEntity;

    public FavoriteHolder(FragmentHolderActivity context) {
        activity = context;
        favoriteMultipartEntity = new MultipartEntity();
    }

    public MultipartEntity getFavoriteMultipartEntity() {
        return favoriteMultipartEntity;
    }

    /**
     * Shifts each id one field down: updateFavoriteLink(7, 3, 1, TYPE_SUBCATEGORY) sends id=7,
     * root=3, subcategory=1, type=subcategory.
     */
    public void updateFavoriteLink(int fragmentTypeId, int currentParentId, int rootParentId, String type) {
        favoriteMultipartEntity = new MultipartEntity();

        try {
            favoriteMultipartEntity.addPart("token", new StringBody(activity.getDeviceToken()));
            favoriteMultipartEntity.addPart("id", new StringBody(String.valueOf(fragmentTypeId)));
            favoriteMultipartEntity.addPart("root", new StringBody(String.valueOf(currentParentId)));
            favoriteMultipartEntity.addPart("subcategory", new StringBody(String.valueOf(rootParentId)));
            favoriteMultipartEntity.addPart("type", new StringBody(type));
        } catch (UnsupportedEncodingException e) {
            // The field was already replaced, so after this failure it holds a partly filled
            // entity.
            throw new RuntimeException(e);
        }
    }

    public void updateFavoriteLink(int currentParentId, int rootParentId, String type) {
        favoriteMultipartEntity = new MultipartEntity();

        try {
            favoriteMultipartEntity.addPart("token", new StringBody(activity.getDeviceToken()));
            favoriteMultipartEntity.addPart("id", new StringBody(String.valueOf(currentParentId)));
            favoriteMultipartEntity.addPart("root", new StringBody(String.valueOf(rootParentId)));
            // The subcategory part is still sent, holding the literal text null.
            favoriteMultipartEntity.addPart("subcategory", new StringBody("null"));
            favoriteMultipartEntity.addPart("type", new StringBody(type));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
