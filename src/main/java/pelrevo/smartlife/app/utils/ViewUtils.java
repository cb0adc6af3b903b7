/*
 * Small view helpers: showing or hiding a TextView based on its text, changing visibility only
 * when it differs, converting dp to pixels, and comparing view positions in window or root
 * coordinates to judge whether a view lies inside a container.
 */
package pelrevo.smartlife.app.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ViewUtils {

    public static void setTextToView(TextView textView, String textMessage) {
        // Null or empty text hides the view with GONE and leaves its previous text in place.
        if (textMessage == null){
            changeVisibilityIfNeeded(textView, View.GONE);
            return;
        }
        if (textMessage.isEmpty()){
            changeVisibilityIfNeeded(textView, View.GONE);
            return;
        }else {
            changeVisibilityIfNeeded(textView, View.VISIBLE);
        }
        textView.setText(textMessage);
    }

    public static void changeVisibilityIfNeeded(View view, int visibilityStatus) {
        // Values other than VISIBLE, INVISIBLE and GONE are ignored, and setVisibility is called
        // only when the state actually changes.
        switch (visibilityStatus){
            case View.VISIBLE:
                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }
                break;
            case View.INVISIBLE:
                if (view.getVisibility() != View.INVISIBLE) {
                    view.setVisibility(View.INVISIBLE);
                }
                break;
            case View.GONE:
                if (view.getVisibility() != View.GONE) {
                    view.setVisibility(View.GONE);
                }
                break;
        }
    }

    public static int dp2px(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. At density 1.5, 3 dp gives 4.5
        // + 0.5 = 5.0, so 5 px, and at density 2.0, 10 dp gives 20.5, so 20 px.
        return (int) (dp * scale + 0.5f);
    }

    public static boolean checkFullyInWindow(View v, float windowHeight) {
        return false;
    }

    public static float getViewTop(View v) {
        int[] pos = new int[2];
        // pos[1] is the y of the view's top edge in window coordinates.
        v.getLocationInWindow(pos);
        return pos[1];
    }

    public static boolean isViewOnScreen(View container, View v){
        float listTop = getViewTop(container);
        float listBottom = listTop + container.getHeight();
        float viewTop = getViewTop(v);
        float viewBottom = viewTop + v.getHeight();
        // Both comparisons are strict, so a view touching an edge counts as off screen. For a
        // container with top 100 and height 500, a view with top 100 returns false.
        return viewBottom < listBottom && viewTop > listTop;
    }

    private boolean isOffScreenHorizontal(ViewGroup parent, View child) {
        Rect mTempRect = new Rect();
        child.getDrawingRect(mTempRect);
        // Maps the child's drawing rect into the parent's coordinates. The child is off screen
        // when it lies wholly left of the scroll x or starts past the scroll x plus the parent's
        // width.
        parent.offsetDescendantRectToMyCoords(child, mTempRect);

        return ((mTempRect.right < parent.getScrollX() ||
                (mTempRect.left > parent.getScrollX() + parent.getWidth())));
    }


    /**
     * Y of the view's top edge relative to its root view.
     */
    public static float getViewY(View v) {
        int[] rootInVindow = new int[2];
        v.getRootView().getLocationInWindow(rootInVindow);
        float offsetY = 0.0f;
        if (v != null) {
            int[] pos = new int[2];
            v.getLocationInWindow(pos);
            // Subtracting the root's window y gives a value relative to the root. With the root at
            // 50 and the view at 300, the result is 250.
            offsetY = pos[1] - rootInVindow[1];
        }
        return offsetY;
    }
}
