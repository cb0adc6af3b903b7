/*
 * Fills the fragment's seven annotated view fields from an inflated layout and clears them again.
 * bind looks each view up by id in the source through the Finder, then casts it into the matching
 * field of the target; unbind sets the same seven fields back to null, so the fragment keeps no
 * view references between the two calls.
 */
package pelrevo.smartlife.app.instructions.usage_tips;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import pelrevo.smartlife.app.R;

public class TopPromoTipsFrag$$ViewBinder<T extends TopPromoTipsFrag> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is missing from the source, and the quoted text names the
    // field in that error, so a layout without one of these ids fails here rather than later with
    // a null field.
    view = finder.findRequiredView(source, R.id.canvas_view, "field 'instructionCanvasView'");
    target.instructionCanvasView = finder.castView(view, R.id.canvas_view, "field 'instructionCanvasView'");
    view = finder.findRequiredView(source, R.id.top_description, "field 'homeIconDescription'");
    target.homeIconDescription = finder.castView(view, R.id.top_description, "field 'homeIconDescription'");
    view = finder.findRequiredView(source, R.id.favourite_side_description, "field 'viewsDescription'");
    target.viewsDescription = finder.castView(view, R.id.favourite_side_description, "field 'viewsDescription'");
    view = finder.findRequiredView(source, R.id.partners_description, "field 'likesDescription'");
    target.likesDescription = finder.castView(view, R.id.partners_description, "field 'likesDescription'");
    view = finder.findRequiredView(source, R.id.help_description, "field 'purchasesDescription'");
    target.purchasesDescription = finder.castView(view, R.id.help_description, "field 'purchasesDescription'");
    view = finder.findRequiredView(source, R.id.favouries_description, "field 'bonusesDescription'");
    target.bonusesDescription = finder.castView(view, R.id.favouries_description, "field 'bonusesDescription'");
    view = finder.findRequiredView(source, R.id.new_partner_description, "field 'newPartnerDescription'");
    target.newPartnerDescription = finder.castView(view, R.id.new_partner_description, "field 'newPartnerDescription'");
  }

  /**
   * Clears exactly the fields that bind assigned; after this the fragment must not touch them
   * until bind runs again.
   */
  @Override public void unbind(T target) {
    target.instructionCanvasView = null;
    target.homeIconDescription = null;
    target.viewsDescription = null;
    target.likesDescription = null;
    target.purchasesDescription = null;
    target.bonusesDescription = null;
    target.newPartnerDescription = null;
  }
}
