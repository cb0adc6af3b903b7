/*
 * Receives the brand ids a user checked when Save is tapped.
 */
package pelrevo.smartlife.app.fragments.brandspromos_fragments;

public interface CollectBrandIdCallback {
    void setCollectedBrandIds(String[] brandIds);
}
