/*
 * Read-only content block with a type code, a list of string data, an id and a position; there are
 * no setters, so the values are filled from outside this class.
 */
package pelrevo.smartlife.app.model;

import java.util.List;

public class BlockData {
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_TEXT = 2;
    private List<String> data;
    private String id;
    /**
     * Compared against TYPE_TITLE, TYPE_IMAGE and TYPE_TEXT; being an Integer, it can be null.
     */
    private Integer type;
    private String position;

    public List<String> getData() {
        return data;
    }

    public String getId() {
        return id;
    }

    public Integer getType() {
        return type;
    }

    public String getPosition() {
        return position;
    }
}
