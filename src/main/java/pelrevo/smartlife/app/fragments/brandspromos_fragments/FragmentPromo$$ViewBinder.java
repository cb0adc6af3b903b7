/*
 * Connects FragmentPromo to its layout. bind looks up each required view by id in source. It casts
 * three of them into the target's fields and gives five buttons a debounced click listener that
 * calls the matching target method. unbind clears only the three view fields and leaves the
 * listeners on their views.
 */
package pelrevo.smartlife.app.fragments.brandspromos_fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pelrevo.smartlife.app.R;

public class FragmentPromo$$ViewBinder<T extends FragmentPromo> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is missing from source, and the quoted string names the
    // field in that error. castView then casts the view to the field's type.
    view = finder.findRequiredView(source, R.id.content_recycler_view, "field 'contentRecyclerView'");
    target.contentRecyclerView = finder.castView(view, R.id.content_recycler_view, "field 'contentRecyclerView'");
    view = finder.findRequiredView(source, R.id.image_view_comments_back, "field 'commentsBack'");
    target.commentsBack = finder.castView(view, R.id.image_view_comments_back, "field 'commentsBack'");
    view = finder.findRequiredView(source, R.id.textview_comment_counter, "field 'textViewCommentCounter'");
    target.textViewCommentCounter = finder.castView(view, R.id.textview_comment_counter, "field 'textViewCommentCounter'");
    // The click-only buttons are not kept in fields. DebouncingOnClickListener ignores clicks that
    // come while an earlier one is still being handled, so a quick double tap calls showComment
    // once.
    view = finder.findRequiredView(source, R.id.button_comments, "method 'showComment'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.showComment();
      }
    });
    view = finder.findRequiredView(source, R.id.button_favorite, "method 'addBrandToFavorites'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.addBrandToFavorites();
      }
    });
    view = finder.findRequiredView(source, R.id.button_like, "method 'likePromo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.likePromo();
      }
    });
    view = finder.findRequiredView(source, R.id.button_shops_info, "method 'shopsInfo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.shopsInfo();
      }
    });
    view = finder.findRequiredView(source, R.id.button_map, "method 'storesOnMap'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.storesOnMap();
      }
    });
  }

  /**
   * The buttons keep their listeners here, and those listeners still hold target.
   */
  @Override public void unbind(T target) {
    target.contentRecyclerView = null;
    target.commentsBack = null;
    target.textViewCommentCounter = null;
  }
}
