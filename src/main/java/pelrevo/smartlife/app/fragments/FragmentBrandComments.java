/*
 * Shows the comments of one brand and lets fully registered users post a new one. The brand id
 * reaches onCreate through the arguments set by newInstance. onStart loads the list through
 * NetworkHelper, and responseCallbackComments builds an AdapterComment and sets it on the UI
 * thread. Posting goes from the options menu through a dialog to postBrandComment, and
 * responseCallbackPostComment reloads the list on success. Both callbacks check getActivity()
 * first and move view work onto the UI thread with runOnUiThread.
 */
package pelrevo.smartlife.app.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.SharedPrefs_;
import pelrevo.smartlife.app.activity.FragmentHolderActivity;
import pelrevo.smartlife.app.adapters.AdapterComment;
import pelrevo.smartlife.app.api.RetrofitCallback;
import pelrevo.smartlife.app.model.Comment;
import pelrevo.smartlife.app.model.Response;
import pelrevo.smartlife.app.utils.NetworkHelper;
import pelrevo.smartlife.app.view.AlertDialogFullRegistration;

import retrofit.RetrofitError;

/**
 * Lists the comments for one brand and posts new ones; the brand twin of FragmentComments, with
 * the same layout, menu and dialog.
 */
@EFragment(R.layout.fragment_comments)
public class FragmentBrandComments extends Fragment implements Titleable {

    private static final String BRAND_ID = "brand_id";

    @Pref
    public SharedPrefs_ sharedPrefs;

    @ViewById(R.id.listview_comments)
    protected ListView listviewComments;

    private String brandId;

    public static FragmentBrandComments newInstance(String brandId) {
        // Creates the AndroidAnnotations subclass FragmentBrandComments_, which injects
        // sharedPrefs and listviewComments; a plain FragmentBrandComments would leave both null.
        FragmentBrandComments fragment = new FragmentBrandComments_();
        Bundle args = new Bundle();
        args.putString(BRAND_ID, brandId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments bundle from newInstance; a fragment created any other way has no
        // arguments and fails here.
        brandId = getArguments().getString(BRAND_ID);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items put there by other menus, so this screen shows only the
        // send-comment action.
        menu.clear();
        inflater.inflate(R.menu.send_comment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Users without a QR code get the full-registration prompt, which is given the token,
        // instead of the dialog.
        if (item.getItemId() == R.id.action_comment) {
            // Only fully registered users (with a QR code) may write
            if (!sharedPrefs.getQr().get().isEmpty()) {
                showCommentDialog();
            } else {
                new AlertDialogFullRegistration(getActivity(), sharedPrefs.getToken().get()).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the list is reloaded each time the screen becomes visible again,
        // e.g. on return from another screen.
        NetworkHelper.getBrandComments(responseCallbackComments, sharedPrefs.getToken().get(), brandId);
    }

    private void showCommentDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_comment);
        dialog.findViewById(R.id.button_send).setOnClickListener(view -> {
            String comment = ((EditText) dialog.findViewById(R.id.edittext_comment)).getText().toString();
            // Empty text keeps the dialog open and shows a toast; other text is posted and the
            // dialog closes without waiting for the server's answer.
            if (!comment.isEmpty()) {
                NetworkHelper.postBrandComment(responseCallbackPostComment, sharedPrefs.getToken().get(), brandId, comment);
                dialog.cancel();
            } else {
                Toast.makeText(getActivity(), getString(R.string.message_empty), Toast.LENGTH_SHORT).show();
            }
        });
        dialog.findViewById(R.id.button_cancel).setOnClickListener(view -> dialog.cancel());
        dialog.show();
    }

    private void showConnectionError() {
        // Called from network callbacks, so the toast is posted to the UI thread; it is skipped
        // once the fragment has no activity.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> Toast.makeText(getActivity(), getString(R.string.server_connection_error), Toast.LENGTH_SHORT).show());
        }
    }

    private RetrofitCallback responseCallbackComments = new RetrofitCallback() {
        @Override
        public void complete(Response response) {
            // The list changes only when the fragment is attached, the activity accepts the
            // response and data is present; otherwise the current list stays.
            if (getActivity() != null && ((FragmentHolderActivity) getActivity()).validateResponse(response)
                    && response.getData() != null) {
                final AdapterComment adapterComment = new AdapterComment(getActivity(), (List<Comment>) response.getData());
                getActivity().runOnUiThread(() -> listviewComments.setAdapter(adapterComment));
            }
        }

        @Override
        public void failure(RetrofitError error) {
            showConnectionError();
        }
    };

    /**
     * A successful post reloads the list; PARTIAL_REGISTRATION opens the registration prompt.
     */
    private RetrofitCallback responseCallbackPostComment = new RetrofitCallback() {
        @Override
        public void complete(Response response) {
            if (getActivity() == null) {
                return;
            }
            final String token = sharedPrefs.getToken().get();
            if (((FragmentHolderActivity) getActivity()).validateResponse(response)) {
                // On success the whole list is fetched again through responseCallbackComments,
                // which is how the new comment appears.
                NetworkHelper.getBrandComments(responseCallbackComments, token, brandId);
            } else if ("PARTIAL_REGISTRATION".equals(response.getStatus_code())) {
                getActivity().runOnUiThread(() -> new AlertDialogFullRegistration(getActivity(), token).show());
            }
        }

        @Override
        public void failure(RetrofitError error) {
            showConnectionError();
        }
    };

    /**
     * Turns off the custom action bar view and shows the comments title; the activity must be an
     * ActionBarActivity.
     */
    @Override
    public void updateToolbar() {
        ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.comments));
    }
}
