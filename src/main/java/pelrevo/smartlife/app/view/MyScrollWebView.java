/*
 * A WebView that forwards its scroll and over-scroll callbacks to one optional listener. Until
 * setScrollListener is called, it behaves like a plain WebView.
 */
package pelrevo.smartlife.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that reports its scrolling to a ScrollWebViewListener.
 */
public class MyScrollWebView extends WebView {

    private ScrollWebViewListener scrollListener;

    public MyScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(ScrollWebViewListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // super runs first, so the WebView has handled the new offsets before the listener hears
        // of them.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScroll(l, t, oldl, oldt);
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // Passes the clamp flags, which tell the listener when the content has hit an edge on that
        // axis.
        if (scrollListener != null) {
            scrollListener.onOverScroll(scrollX, scrollY, clampedX, clampedY);
        }
    }

    public interface ScrollWebViewListener {
        void onOverScroll(int scrollX, int scrollY, boolean clampedX, boolean clampedY);

        void onScroll(int l, int t, int oldl, int oldt);
    }
}
