/*
 * Binds the drawer tips layout into DrawerInstructionsFrag by view id: bind looks up the canvas
 * and the four description views in the inflated root and stores them in the fragment's fields,
 * and unbind clears those fields again. Each lookup uses findRequiredView, so it fails at bind
 * time if the layout lacks one of the ids. The fields are written directly, so they must stay
 * non-private and in this package.
 */
package pelrevo.smartlife.app.instructions.usage_tips;

import android.view.View;

import butterknife.ButterKnife;

import pelrevo.smartlife.app.R;

public class DrawerInstructionsFrag$$ViewBinder<T extends DrawerInstructionsFrag> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // castView checks that the canvas_view element is an InstructionCanvasView before assigning it
    // to the typed field.
    view = finder.findRequiredView(source, R.id.canvas_view, "field 'instructionCanvasView'");
    target.instructionCanvasView = finder.castView(view, R.id.canvas_view, "field 'instructionCanvasView'");
    view = finder.findRequiredView(source, R.id.top_description, "field 'topButtonDescription'");
    target.topButtonDescription = view;
    view = finder.findRequiredView(source, R.id.favourite_side_description, "field 'favouriteSideButtonDescription'");
    target.favouriteSideButtonDescription = view;
    view = finder.findRequiredView(source, R.id.partners_description, "field 'partnersButtonDescription'");
    target.partnersButtonDescription = view;
    view = finder.findRequiredView(source, R.id.help_description, "field 'helpButtonDescription'");
    target.helpButtonDescription = view;
  }

  /**
   * Drops every bound reference so the fragment no longer holds the old view hierarchy.
   */
  @Override public void unbind(T target) {
    target.instructionCanvasView = null;
    target.topButtonDescription = null;
    target.favouriteSideButtonDescription = null;
    target.partnersButtonDescription = null;
    target.helpButtonDescription = null;
  }
}
