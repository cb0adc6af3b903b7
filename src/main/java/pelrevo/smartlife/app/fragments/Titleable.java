/*
 * Fragments implement updateToolbar to put their own title on the host's action bar.
 */
package pelrevo.smartlife.app.fragments;

public interface Titleable {
    void updateToolbar();
}
