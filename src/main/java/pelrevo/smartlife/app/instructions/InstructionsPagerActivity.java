/*
 * Shows a swipeable introduction of four instruction pages, then opens FragmentHolderActivity_ and
 * closes itself. onResume fills the pager after a short delay with four pages plus a blank fifth
 * page. onHeaderPageChanged keeps the radio indicator and the skip label in step with the current
 * page, and switches screens once the blank page is reached. Radio clicks move the pager, which
 * calls onHeaderPageChanged again. The skip label leaves at any time.
 */
package pelrevo.smartlife.app.instructions;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnPageChange;

import java.util.ArrayList;
import java.util.List;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.activity.FragmentHolderActivity_;

public class InstructionsPagerActivity extends AppCompatActivity {
    @Bind(R.id.radio_group)
    protected RadioGroup radioGroup;
    @Bind(R.id.instructions_pager)
    protected ViewPager instructionsPager;
    @Bind(R.id.skip_instructions)
    protected TextView skipInstructions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions_pager);
        // Must run after setContentView so the ids it looks up already exist.
        ButterKnife.bind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The null-adapter check builds the adapter only on the first resume. Later resumes keep
        // the current page instead of resetting to page 0.
        instructionsPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (instructionsPager.getAdapter() == null) {

                    List<InstructionPageData> instructionPageDataList = new ArrayList<>();

                    instructionPageDataList.add(new InstructionPageData(getString(R.string.instruction_title_0),
                            getString(R.string.instruction_text_0), R.drawable.tutorial_image0));

                    instructionPageDataList.add(new InstructionPageData(getString(R.string.instruction_title_1),
                            getString(R.string.instruction_text_1), R.drawable.tutorial_image1));

                    instructionPageDataList.add(new InstructionPageData(getString(R.string.instruction_title_2),
                            getString(R.string.instruction_text_2), R.drawable.tutorial_image2));

                    instructionPageDataList.add(new InstructionPageData(getString(R.string.instruction_title_3),
                            getString(R.string.instruction_text_3), R.drawable.tutorial_image3));

                    //for enter after pager
                    instructionPageDataList.add(new InstructionPageData("", "", 0));

                    // Five entries give positions 0 to 4; position 4 is the blank entry that
                    // onHeaderPageChanged treats as leaving.
                    InstructionsPagerAdapter instructionsPagerAdapter = new InstructionsPagerAdapter(getSupportFragmentManager());
                    instructionsPagerAdapter.setInstructionPageDataList(instructionPageDataList);
                    instructionsPager.setAdapter(instructionsPagerAdapter);
                }
            }
        }, 50);
    }

    /**
     * Positions 0 to 2 show the skip text; position 3 switches the label to the close text.
     * Reaching position 4, the blank page, starts the main screen. Any other position changes
     * nothing.
     */
    @OnPageChange(R.id.instructions_pager)
    public void onHeaderPageChanged(int position) {
        switch (position)
        {
            case 0:
                radioGroup.check(R.id.radioButton0);
                skipInstructions.setText(getString(R.string.skip_instructions));
                break;
            case 1:
                radioGroup.check(R.id.radioButton1);
                skipInstructions.setText(getString(R.string.skip_instructions));
                break;
            case 2:
                radioGroup.check(R.id.radioButton2);
                skipInstructions.setText(getString(R.string.skip_instructions));
                break;
            case 3:
                radioGroup.check(R.id.radioButton3);
                skipInstructions.setText(getString(R.string.close_instructions));
                break;
            case 4:
                startFragmentHolderActivity();
                break;
            default:
                break;
        }

    }

    /**
     * finish removes this activity, so Back from the new screen does not return to the
     * instructions. The fade animation replaces the default transition.
     */
    private void startFragmentHolderActivity() {
        startActivity(new Intent(this, FragmentHolderActivity_.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * Each button maps to the page with the same index. Only pages 0 to 3 have buttons, so the
     * blank page cannot be chosen here.
     */
    @OnClick({ R.id.radioButton0, R.id.radioButton1, R.id.radioButton2, R.id.radioButton3 })
    public void radioButtonClicked(RadioButton button) {
        switch (button.getId())
        {
            case R.id.radioButton0:
                instructionsPager.setCurrentItem(0);
                break;
            case R.id.radioButton1:
                instructionsPager.setCurrentItem(1);
                break;
            case R.id.radioButton2:
                instructionsPager.setCurrentItem(2);
                break;
            case R.id.radioButton3:
                instructionsPager.setCurrentItem(3);
                break;
            default:
                break;
        }
    }

    /**
     * Leaves straight away, from any page, by the same path as swiping past the last page.
     */
    @OnClick(R.id.skip_instructions)
    protected void skipInstructions() {
        startFragmentHolderActivity();
    }
}
