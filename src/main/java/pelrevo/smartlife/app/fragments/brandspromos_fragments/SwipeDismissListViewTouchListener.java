/*
 * Turns horizontal drags on list rows into dismissals. ACTION_DOWN picks the row under the finger
 * when the list is not being dragged and the callbacks allow it; ACTION_MOVE past the touch slop
 * turns the gesture into a swipe that moves and fades the row; ACTION_UP either slides the row out
 * or springs it back. The fields starting at downX hold one gesture's state from touch-down to
 * release, and are cleared at ACTION_UP or ACTION_CANCEL. Pausing works only when the listener
 * from makeScrollListener is set on the same list.
 */
package pelrevo.smartlife.app.fragments.brandspromos_fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Lets the user swipe a list row sideways to dismiss it. A swipe past a third of the row's width,
 * or a fling, slides the row out and then reports its position to the callbacks.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    /**
     * canDismiss is asked at touch-down; onDismiss is called after the slide-out animation, with
     * an array holding the one dismissed position.
     */
    public interface DismissCallbacks {
        boolean canDismiss(int position);

        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView listView;
    private final DismissCallbacks callbacks;
    private final int slop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final long animationTime;

    private float downX;
    private int downPosition;
    private View downView;
    /**
     * Non-null exactly while a gesture on a dismissable row is tracked; ACTION_MOVE and ACTION_UP
     * treat null as "not ours" and return false.
     */
    private VelocityTracker velocityTracker;
    private boolean swiping;
    private boolean paused;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        ViewConfiguration configuration = ViewConfiguration.get(listView.getContext());
        slop = configuration.getScaledTouchSlop();
        // Sixteen times the system minimum, in pixels per second, the same units
        // computeCurrentVelocity(1000) gives below.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // The system's short animation duration, used for both the slide-out and the spring-back.
        animationTime = listView.getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.listView = listView;
        this.callbacks = callbacks;
    }

    /**
     * Swipes are ignored while the list is being scrolled.
     */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // True only while the user drags the list; any other scroll state, including a
                // fling, clears it.
                paused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                int position = listView.pointToPosition((int) event.getX(), (int) event.getY());
                if (!paused && position != ListView.INVALID_POSITION && callbacks.canDismiss(position)) {
                    downPosition = position;
                    // getChildAt takes an index among the visible children, e.g. position 12 with
                    // first visible position 10 gives child 2.
                    downView = listView.getChildAt(position - listView.getFirstVisiblePosition());
                    downX = event.getRawX();
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }
                // Returns false so the list also gets the touch-down and can still scroll or press
                // the row.
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null) {
                    return false;
                }
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                // Until the horizontal distance passes the slop, the gesture stays with the list;
                // after that it is a swipe for the rest of the gesture.
                if (!swiping && Math.abs(deltaX) > slop) {
                    swiping = true;
                    listView.requestDisallowInterceptTouchEvent(true);
                    // The list stops its own press and scroll handling for this gesture
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (swiping) {
                    downView.setTranslationX(deltaX);
                    // Alpha falls with distance: a 600 px wide row dragged 200 px gets 1 -
                    // 200/600, about 0.67, and stays at 0 past the full width.
                    downView.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / downView.getWidth()));
                    return true;
                }
                return false;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker == null) {
                    return false;
                }
                boolean wasSwiping = swiping;
                float deltaX = event.getRawX() - downX;
                velocityTracker.addMovement(event);
                // Velocity in pixels per second, capped at the system maximum.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocityX = velocityTracker.getXVelocity();
                // A fling must be fast enough, more horizontal than vertical, and in the same
                // direction as the drag, so flicking back toward the start does not dismiss.
                boolean fling = Math.abs(velocityX) >= minFlingVelocity
                        && Math.abs(velocityX) > Math.abs(velocityTracker.getYVelocity())
                        && velocityX * deltaX > 0;
                // Only a release dismisses; a cancel always springs back. The threshold uses
                // integer division: a 600 px row needs more than 200 px.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && swiping
                        && (Math.abs(deltaX) > downView.getWidth() / 3 || fling)) {
                    dismiss(downView, downPosition, deltaX > 0);
                } else if (swiping) {
                    downView.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
                }
                // Clearing these ends the gesture, so stray moves before the next touch-down are
                // ignored.
                velocityTracker.recycle();
                velocityTracker = null;
                downView = null;
                swiping = false;
                // Returns true to consume the release when the gesture was a swipe, and false
                // otherwise so the list handles it.
                return wasSwiping;
            }
        }
        return false;
    }

    private void dismiss(final View rowView, final int position, boolean toRight) {
        rowView.animate()
                .translationX(toRight ? rowView.getWidth() : -rowView.getWidth())
                .alpha(0)
                .setDuration(animationTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The view's animator is reused, so its listener is removed to keep a
                        // later spring-back from calling onDismiss.
                        rowView.animate().setListener(null);
                        callbacks.onDismiss(listView, new int[]{position});
                        // The row view is reused by the list for other items
                        rowView.setTranslationX(0);
                        rowView.setAlpha(1);
                    }
                });
    }
}
