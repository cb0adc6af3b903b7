package pelrevo.smartlife.app.model;

import android.text.TextUtils;

/**
 * A mobile operator's service offered by a brand or promotion.
 */
public class MobileService {
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(title);
    }
}
