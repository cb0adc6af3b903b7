/*
 * Connects TopPanelTipsFrag's six annotated fields to views of an inflated layout by resource id
 * through ButterKnife. unbind clears the same fields, so they hold views only between bind and
 * unbind.
 */
package pelrevo.smartlife.app.instructions.usage_tips;

import android.view.View;

import butterknife.ButterKnife;

import pelrevo.smartlife.app.R;

public class TopPanelTipsFrag$$ViewBinder<T extends TopPanelTipsFrag> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws, naming the quoted field, when the id is missing from the layout, so
    // every id below must exist in the bound layout.
    view = finder.findRequiredView(source, R.id.canvas_view, "field 'instructionCanvasView'");
    // Only the canvas needs castView; the five description fields are plain View and accept the
    // found view directly.
    target.instructionCanvasView = finder.castView(view, R.id.canvas_view, "field 'instructionCanvasView'");
    view = finder.findRequiredView(source, R.id.message_button_description, "field 'messageButtonDescription'");
    target.messageButtonDescription = view;
    view = finder.findRequiredView(source, R.id.map_button_description, "field 'mapButtonDescription'");
    target.mapButtonDescription = view;
    view = finder.findRequiredView(source, R.id.qr_button_description, "field 'qrButtonDescription'");
    target.qrButtonDescription = view;
    view = finder.findRequiredView(source, R.id.history_button_description, "field 'historyButtonDescription'");
    target.historyButtonDescription = view;
    view = finder.findRequiredView(source, R.id.protile_button_description, "field 'profileButoonDescription'");
    target.profileButoonDescription = view;
  }

  @Override public void unbind(T target) {
    target.instructionCanvasView = null;
    target.messageButtonDescription = null;
    target.mapButtonDescription = null;
    target.qrButtonDescription = null;
    target.historyButtonDescription = null;
    target.profileButoonDescription = null;
  }
}
