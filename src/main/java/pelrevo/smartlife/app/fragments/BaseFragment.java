/*
 * Base for fragments whose layout comes from getContentView(): onCreateView inflates that layout
 * and binds the subclass's ButterKnife fields, and onDestroyView closes any open progress dialog
 * and releases the bindings. The single progress dialog is shared state, and showProgress and
 * hideProgress only touch it inside runnables posted to the main looper.
 */
package pelrevo.smartlife.app.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import pelrevo.smartlife.app.R;

/**
 * Fragment that inflates getContentView() and binds its views with ButterKnife. showProgress and
 * hideProgress may be called from any thread.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Every read and write of progressDialog runs in a runnable posted here, so they happen one
     * after another on the main thread, in call order.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressDialog progressDialog;

    public abstract int getContentView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getContentView(), container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The dismissal is posted, so it runs after this method has returned.
        hideProgress();
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * Does nothing when a dialog is already open or the fragment has no activity, so repeated
     * calls open at most one dialog.
     */
    protected void showProgress() {
        handler.post(() -> {
            if (progressDialog == null && getActivity() != null) {
                progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.wait_a_moment), true);
            }
        });
    }

    protected void hideProgress() {
        handler.post(() -> {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        });
    }
}
