/*
 * Connects InstructionsPageFragment's image, body text and title fields to the views with matching
 * ids under the given source. findRequiredView fails if any id is absent, and the quoted strings
 * name the field in that error. unbind nulls all three fields so the fragment holds no views
 * afterwards.
 */
package pelrevo.smartlife.app.instructions;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import pelrevo.smartlife.app.R;

public class InstructionsPageFragment$$ViewBinder<T extends InstructionsPageFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.instructions_page_image, "field 'pageImage'");
    target.pageImage = finder.castView(view, R.id.instructions_page_image, "field 'pageImage'");
    view = finder.findRequiredView(source, R.id.instructions_page_text, "field 'pageText'");
    target.pageText = finder.castView(view, R.id.instructions_page_text, "field 'pageText'");
    view = finder.findRequiredView(source, R.id.instruction_page_title, "field 'pageTitle'");
    target.pageTitle = finder.castView(view, R.id.instruction_page_title, "field 'pageTitle'");
  }

  /**
   * Clears only the field references; the views themselves are left unchanged.
   */
  @Override public void unbind(T target) {
    target.pageImage = null;
    target.pageText = null;
    target.pageTitle = null;
  }
}
