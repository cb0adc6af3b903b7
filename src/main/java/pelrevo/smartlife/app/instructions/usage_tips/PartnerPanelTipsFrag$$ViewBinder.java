/*
 * Connects PartnerPanelTipsFrag's annotated fields to the views of an inflated layout through
 * ButterKnife, and clears them again. bind looks up each of the six views by resource id in source
 * and assigns it to target. unbind sets the same fields back to null, so the fragment must not
 * read them before bind or after unbind.
 */
package pelrevo.smartlife.app.instructions.usage_tips;

import android.view.View;

import butterknife.ButterKnife;

import pelrevo.smartlife.app.R;

public class PartnerPanelTipsFrag$$ViewBinder<T extends PartnerPanelTipsFrag> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws with the quoted field name in its message when the id is absent, so
    // binding stops at the first missing id.
    view = finder.findRequiredView(source, R.id.canvas_view, "field 'instructionCanvasView'");
    // Only the canvas goes through castView because its field is typed InstructionCanvasView; the
    // five description fields are plain View and take the lookup result as is.
    target.instructionCanvasView = finder.castView(view, R.id.canvas_view, "field 'instructionCanvasView'");
    view = finder.findRequiredView(source, R.id.top_description, "field 'contactsButtonDescription'");
    target.contactsButtonDescription = view;
    view = finder.findRequiredView(source, R.id.help_description, "field 'mapButtonDescription'");
    target.mapButtonDescription = view;
    view = finder.findRequiredView(source, R.id.partners_description, "field 'likeButtonDescription'");
    target.likeButtonDescription = view;
    view = finder.findRequiredView(source, R.id.favourite_side_description, "field 'commentsButtonDescription'");
    target.commentsButtonDescription = view;
    view = finder.findRequiredView(source, R.id.favouries_description, "field 'favouriteButtonDescription'");
    target.favouriteButtonDescription = view;
  }

  @Override public void unbind(T target) {
    target.instructionCanvasView = null;
    target.contactsButtonDescription = null;
    target.mapButtonDescription = null;
    target.likeButtonDescription = null;
    target.commentsButtonDescription = null;
    target.favouriteButtonDescription = null;
  }
}
