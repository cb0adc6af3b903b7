/*
 * A filter for history entries: a type, a date range held as two longs, and brand ids as one
 * comma-joined string. packFilterCriteries writes these into a single underscore-separated string,
 * and unpackFilterCriteries reads that string back. joinStringArray and splitStringArray convert
 * between an array of brand ids and the comma-joined form.
 */
package pelrevo.smartlife.app.model;

public class HistoryFilterCriteries {
    public static final String SEPARATOR = "_";
    public static final String TYPE_PURCHASE = "purchase";
    public static final String TYPE_CORRECTION = "correction";
    public static final String TYPE_PRESENT = "present";
    private String type;
    private long date_from;
    private long date_to;
    private String brandIds;

    public HistoryFilterCriteries(String type, long date_from, long date_to) {
        this.type = type;
        this.date_from = date_from;
        this.date_to = date_to;
    }

    public HistoryFilterCriteries() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getDate_from() {
        return date_from;
    }

    public void setDate_from(long date_from) {
        this.date_from = date_from;
    }

    public long getDate_to() {
        return date_to;
    }

    public void setDate_to(long date_to) {
        this.date_to = date_to;
    }

    public String getBrandIds() {
        return brandIds;
    }

    public void setBrandIds(String brandIds) {
        this.brandIds = brandIds;
    }

    public String packFilterCriteries() {
        StringBuilder buffer = new StringBuilder();
        // Example: type "purchase", dates 100 and 200, brandIds "3,7" give "purchase_100_200_3,7";
        // a null brandIds is appended as the text null.
        buffer.append(type).append(SEPARATOR).append(Long.toString(date_from)).
                append(SEPARATOR).append(Long.toString(date_to)).append(SEPARATOR).append(brandIds);
        return buffer.toString();
    }

    public static HistoryFilterCriteries unpackFilterCriteries(String packedString) {
        HistoryFilterCriteries filterCriteries = new HistoryFilterCriteries();
        // "purchase_100_200_3,7" splits into ["purchase","100","200","3,7"]. No field may contain
        // an underscore. Fewer than three parts throw ArrayIndexOutOfBoundsException, and
        // non-numeric dates throw NumberFormatException. split drops trailing empty strings, so
        // "purchase_100_200_" gives three parts and brandIds stays null.
        String[] criteries = packedString.split(SEPARATOR);
        filterCriteries.setType(criteries[0]);
        filterCriteries.setDate_from(Long.parseLong(criteries[1]));
        filterCriteries.setDate_to(Long.parseLong(criteries[2]));
        if (criteries.length > 3)
            filterCriteries.setBrandIds(criteries[3]);
        return filterCriteries;
    }

    /**
     * Simple way to join String array elements into single String
     */
    public static String joinStringArray(String[] brandIds) {
        StringBuilder buffer;
        String resultString;
        if (brandIds != null && brandIds.length != 0) {
            buffer = new StringBuilder();
            // Each id gets a leading comma, and the first one is then deleted: {"3","7"} becomes
            // ",3,7" and then "3,7". A null or empty array gives "".
            for (String each : brandIds) buffer.append(",").append(each);
            buffer.deleteCharAt(0);
            resultString = buffer.toString();
        } else {
            resultString = "";
        }

        return resultString;
    }

    public static String[] splitStringArray(String brandIdsString) {
        // The input must not be null; "" splits into an array holding one empty string, not an
        // empty array.
        return brandIdsString.split(",");
    }

}
