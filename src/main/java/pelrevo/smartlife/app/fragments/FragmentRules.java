/*
 * Shows the user agreement page: once views are bound, init loads the rules_url string resource
 * into the WebView, and updateToolbar, called through Titleable, sets the action bar title to the
 * user_agreement string.
 */
package pelrevo.smartlife.app.fragments;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import pelrevo.smartlife.app.R;

@EFragment(R.layout.fragment_rules)
public class FragmentRules extends Fragment implements Titleable{

    @ViewById(R.id.rulesWebView)
    WebView rulesWebView;

    @AfterViews
    void init(){
        rulesWebView.loadUrl(getActivity().getString(R.string.rules_url));
    }
    @Override
    public void updateToolbar() {
        ((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.user_agreement));
    }
}
