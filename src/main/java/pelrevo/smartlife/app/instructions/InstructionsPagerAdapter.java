/*
 * Supplies the instruction pager with one InstructionsPageFragment per list entry, in list order.
 * setInstructionPageDataList must be called before the adapter is attached, because getCount and
 * getItem read the list without a null check.
 */
package pelrevo.smartlife.app.instructions;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class InstructionsPagerAdapter extends FragmentPagerAdapter {

	private List<InstructionPageData> instructionPageDataList;

	public InstructionsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

    /**
     * Keeps the caller's list itself; the pager is not notified if it changes later.
     */
    public void setInstructionPageDataList(List<InstructionPageData> instructionPageDataList) {
        this.instructionPageDataList = instructionPageDataList;
    }

	@Override
	public Fragment getItem(int position) {
		return InstructionsPageFragment.newInstance(instructionPageDataList.get(position));
	}

	@Override
	public int getCount() {
		return instructionPageDataList.size();
	}

}
