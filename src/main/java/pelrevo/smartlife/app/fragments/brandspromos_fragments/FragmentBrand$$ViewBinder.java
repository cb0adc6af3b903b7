/*
 * Wires FragmentBrand's layout to the fragment. bind looks up three views by resource id and
 * stores them directly in the target's fields. It then attaches click listeners that call five of
 * the target's action methods. Because the binder writes those fields and calls those methods
 * directly, they must not be private.
 */
package pelrevo.smartlife.app.fragments.brandspromos_fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pelrevo.smartlife.app.R;

public class FragmentBrand$$ViewBinder<T extends FragmentBrand> implements ButterKnife.ViewBinder<T> {

	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView fails with an error naming the quoted field when the id is absent from
		// the inflated layout, so every id here must exist in the fragment's layout.
		view = finder.findRequiredView(source, R.id.partner_info_recycler, "field 'contentRecyclerView'");
		target.contentRecyclerView = finder.castView(view, R.id.partner_info_recycler, "field 'contentRecyclerView'");
		view = finder.findRequiredView(source, R.id.image_view_comments_back, "field 'commentsBack'");
		target.commentsBack = finder.castView(view, R.id.image_view_comments_back, "field 'commentsBack'");
		view = finder.findRequiredView(source, R.id.textview_comment_counter, "field 'textviewCommentCounter'");
		target.textviewCommentCounter = finder.castView(view, R.id.textview_comment_counter, "field 'textviewCommentCounter'");
		view = finder.findRequiredView(source, R.id.button_comments, "method 'showComment'");
		// DebouncingOnClickListener drops rapid repeated clicks, so a double tap normally triggers
		// a single call.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.showComment();
			}
		});
		view = finder.findRequiredView(source, R.id.button_favorite, "method 'addBrandToFavorites'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.addBrandToFavorites();
			}
		});
		view = finder.findRequiredView(source, R.id.button_like, "method 'likePromo'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.likePromo();
			}
		});
		view = finder.findRequiredView(source, R.id.button_shops_info, "method 'shopsInfo'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.shopsInfo();
			}
		});
		view = finder.findRequiredView(source, R.id.button_map, "method 'storesOnMap'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.storesOnMap();
			}
		});
	}

	/**
	 * Only the three fields are cleared; the click listeners set in bind stay on their views and
	 * keep a reference to the target.
	 */
	@Override public void unbind(T target) {
		target.contentRecyclerView = null;
		target.commentsBack = null;
		target.textviewCommentCounter = null;
	}
}
