/*
 * Checks the start with a live session. setUp brings up the test backend and turns off the
 * first-start walkthrough. The test logs in through NetworkHelper and stores the session token in
 * SharedPrefs_. It then builds the launcher, follows the activity the launcher starts, and checks
 * that the main screen's drawer and Top list are filled.
 */
package pelrevo.smartlife.app;

import android.widget.ExpandableListView;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pelrevo.smartlife.app.activity.FragmentHolderActivity_;
import pelrevo.smartlife.app.activity.LoginRegisterActivity_;
import pelrevo.smartlife.app.model.Profile;
import pelrevo.smartlife.app.model.PromoData;
import pelrevo.smartlife.app.utils.NetworkHelper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pelrevo.smartlife.app.TestBackend.await;

/** The app starts: the launcher loads the categories, then a live session opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        // Must run first: server() sets smartlife.site_url, which NetworkHelper reads, so the
        // adapter reset below sees the backend's address.
        TestBackend.server();
        NetworkHelper.resetAdapter("YOUR_API_TOKEN");
        // Past the first start: the walkthrough it opens has been seen (AccountEntryJobsTest).
        ActivityInitialNavigation.setNeeded(RuntimeEnvironment.getApplication(), false);
    }

    @Test
    public void launcherWithLiveSessionOpensTheMainScreen() {
        // Logs in as a user the backend already knows; TestBackend.call fails the test if the
        // request itself fails.
        Profile user = TestBackend.<Profile>call(cb -> NetworkHelper.login(cb, "+7(701)123-45-67", "smart2024", "")).getData();
        new SharedPrefs_(RuntimeEnvironment.getApplication()).getToken().put(user.getSessionToken());
        LoginRegisterActivity_ launcher = Robolectric.buildActivity(LoginRegisterActivity_.class).setup().get();
        // The launcher starts the next screen only after its own loading, so the test waits for a
        // started intent instead of checking it at once.
        await(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        // Builds and shows the activity the launcher started, and fails if there was none.
        FragmentHolderActivity_ main = Screens.next(launcher);
        ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.listview);
        assertTrue(drawer.getExpandableListAdapter().getGroupCount() > 0);
        ListView top = (ListView) main.findViewById(R.id.top_goods_list_view);
        // Waits for more than one row, so that item 1 used below exists.
        await(() -> top.getAdapter() != null && top.getAdapter().getCount() > 1);
        PromoData first = (PromoData) top.getAdapter().getItem(1);
        // On failure, the dump of every shown text and clickable id becomes the message.
        assertTrue(Screens.dump(main), Screens.shows(main, first.getTitle()));
    }
}
