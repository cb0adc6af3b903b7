/*
 * Binds ProfileTopTipsFrag's canvas and its three TextView description fields by resource id from
 * an inflated layout, and nulls the same four fields in unbind.
 */
package pelrevo.smartlife.app.instructions.usage_tips;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import pelrevo.smartlife.app.R;

public class ProfileTopTipsFrag$$ViewBinder<T extends ProfileTopTipsFrag> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.canvas_view, "field 'instructionCanvasView'");
    // Every field here goes through castView because each is typed narrower than View. If the view
    // under one of these ids has another type, binding fails at that cast and names the quoted
    // field.
    target.instructionCanvasView = finder.castView(view, R.id.canvas_view, "field 'instructionCanvasView'");
    view = finder.findRequiredView(source, R.id.id_description, "field 'idDescription'");
    target.idDescription = finder.castView(view, R.id.id_description, "field 'idDescription'");
    view = finder.findRequiredView(source, R.id.pin_description, "field 'pinDescription'");
    target.pinDescription = finder.castView(view, R.id.pin_description, "field 'pinDescription'");
    view = finder.findRequiredView(source, R.id.cards_description, "field 'cardsDescription'");
    target.cardsDescription = finder.castView(view, R.id.cards_description, "field 'cardsDescription'");
  }

  @Override public void unbind(T target) {
    target.instructionCanvasView = null;
    target.idDescription = null;
    target.pinDescription = null;
    target.cardsDescription = null;
  }
}
