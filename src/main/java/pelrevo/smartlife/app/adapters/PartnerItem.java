package pelrevo.smartlife.app.adapters;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One partner of the legacy partner lists: {"id": "3", "title": "..."}.
 */
public class PartnerItem {
    public String id;
    public String title;

    public PartnerItem(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.getString("id");
        this.title = jsonObject.getString("title");
    }
}
