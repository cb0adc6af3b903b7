/*
 * Binds InstructionsPagerActivity's radio group, pager and skip label by id, and wires their
 * events to the activity's handler methods. On the pager, only page selection is forwarded, to
 * onHeaderPageChanged; scroll callbacks are ignored. The skip label and the four radio buttons get
 * DebouncingOnClickListener, which ignores repeated clicks in quick succession. Each of the four
 * radio buttons passes itself, cast to RadioButton, to radioButtonClicked, which selects the page
 * matching its id. Every lookup uses findRequiredView, so a layout missing any of these ids fails
 * at bind time. unbind clears only the three fields; the listeners stay attached to the views.
 */
package pelrevo.smartlife.app.instructions;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pelrevo.smartlife.app.R;

public class InstructionsPagerActivity$$ViewBinder<T extends InstructionsPagerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.radio_group, "field 'radioGroup'");
    target.radioGroup = finder.castView(view, R.id.radio_group, "field 'radioGroup'");
    view = finder.findRequiredView(source, R.id.instructions_pager, "field 'instructionsPager' and method 'onHeaderPageChanged'");
    target.instructionsPager = finder.castView(view, R.id.instructions_pager, "field 'instructionsPager'");
    ((ViewPager) view).setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      // Also fires when setCurrentItem changes the page in code, so radio clicks come back through
      // onHeaderPageChanged.
      @Override public void onPageSelected(int position) {
        target.onHeaderPageChanged(position);
      }

      @Override public void onPageScrollStateChanged(int state) {
      }
    });
    view = finder.findRequiredView(source, R.id.skip_instructions, "field 'skipInstructions' and method 'skipInstructions'");
    target.skipInstructions = finder.castView(view, R.id.skip_instructions, "field 'skipInstructions'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.skipInstructions();
      }
    });
    // The radio buttons are not stored in fields; castParam checks that the clicked view is a
    // RadioButton before it is passed on.
    view = finder.findRequiredView(source, R.id.radioButton0, "method 'radioButtonClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.radioButtonClicked(finder.<RadioButton>castParam(p0, "doClick", 0, "radioButtonClicked", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.radioButton1, "method 'radioButtonClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.radioButtonClicked(finder.<RadioButton>castParam(p0, "doClick", 0, "radioButtonClicked", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.radioButton2, "method 'radioButtonClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.radioButtonClicked(finder.<RadioButton>castParam(p0, "doClick", 0, "radioButtonClicked", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.radioButton3, "method 'radioButtonClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.radioButtonClicked(finder.<RadioButton>castParam(p0, "doClick", 0, "radioButtonClicked", 0));
      }
    });
  }

  /**
   * Fields are nulled so the activity keeps no views after unbinding.
   */
  @Override public void unbind(T target) {
    target.radioGroup = null;
    target.instructionsPager = null;
    target.skipInstructions = null;
  }
}
