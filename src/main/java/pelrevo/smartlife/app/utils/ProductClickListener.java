/*
 * Callback that receives the id of a clicked product.
 */
package pelrevo.smartlife.app.utils;

public interface ProductClickListener {
    public void productClick(String productId);
}
