/*
 * Shows the comments of one promo, whose id comes in through the arguments, and lets the user post
 * a new one. Each time the fragment starts, it fetches the comments with the stored token, and
 * responseCallbackComments fills the list. The menu's send action opens the comment dialog only
 * when a QR value is stored; otherwise it shows the full-registration alert. A successful post
 * re-runs the same fetch, and a PARTIAL_REGISTRATION error shows the alert. The callbacks touch
 * views only through runOnUiThread and do nothing once the fragment is detached.
 */
package pelrevo.smartlife.app.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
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
import pelrevo.smartlife.app.fragments.profile_fragment.FragmentProfile;
import pelrevo.smartlife.app.model.Comment;
import pelrevo.smartlife.app.model.Response;
import pelrevo.smartlife.app.utils.NetworkHelper;
import pelrevo.smartlife.app.view.AlertDialogFullRegistration;
import pelrevo.smartlife.app.view.DialogFullRegistration;

import retrofit.RetrofitError;

@EFragment(R.layout.fragment_comments)
public class FragmentComments extends Fragment implements DialogFullRegistration.FullRegister, Titleable {

    /**
     * Argument key, written by newInstance and read back in onCreate.
     */
    private static final String PROMO_ID = "promo_id";

    @Pref
    public SharedPrefs_ sharedPrefs;

    @ViewById(R.id.listview_comments)
    protected ListView listviewComments;

    /**
     * Stays null when no arguments were set, and is then passed as null to every network call.
     */
    private String promoId;
    private AdapterComment adapterComment;

    /**
     * Captured in onAttach so that complete() can reach the holder activity, which it casts to
     * FragmentHolderActivity.
     */
    private Activity parentActivity;

    public static FragmentComments newInstance(String promoId) {
        // The generated FragmentComments_ subclass is the one that injects the list view and the
        // preferences.
        FragmentComments fragment = new FragmentComments_();
        Bundle args = new Bundle();
        args.putString(PROMO_ID, promoId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.parentActivity = activity;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items added by the activity or other fragments, so only the
        // send_comment items remain.
        menu.clear();
        inflater.inflate(R.menu.send_comment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_comment: {
                // An empty stored QR value sends the user to the full-registration alert instead
                // of the comment dialog.
                String qrUrl = sharedPrefs.getQr().get();
                if (!qrUrl.isEmpty()) {
                    showCommentDialog();
                } else {
                    new AlertDialogFullRegistration(getActivity(),
                            sharedPrefs.getToken().get()).show();
                }
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            promoId = getArguments().getString(PROMO_ID);
        }
        // Without this call, onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Shared by onStart and by the post callback. A valid response with a non-empty list gets a
     * fresh adapter, while an empty list leaves whatever the list showed before.
     */
    private RetrofitCallback responseCallbackComments = new RetrofitCallback() {
        @Override
        public void complete(Response response) {
            if (getActivity() != null) {
                Response<List<Comment>> commentResponse = response;
                // validateResponse is checked first, so getData is read only for responses it
                // accepts.
                if (((FragmentHolderActivity) getActivity()).validateResponse(response) && commentResponse.getData().size() > 0) {
                    // The adapter is built on the callback's thread, and only setAdapter is posted
                    // to the UI thread.
                    adapterComment = new AdapterComment(getActivity(), commentResponse.getData());
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listviewComments.setAdapter(adapterComment);
                        }
                    });
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {
            if(getActivity() != null){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), getString(R.string.server_connection_error), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // The list is refetched on every start, including when the user returns from another
        // screen.
        final String token = sharedPrefs.getToken().get();
        NetworkHelper.getComments(responseCallbackComments, token, promoId);
    }

    private void showCommentDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_comment);
        dialog.findViewById(R.id.button_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String token = sharedPrefs.getToken().get();
                String comment = ((EditText) dialog.findViewById(R.id.edittext_comment)).getText().toString();
                // Empty text keeps the dialog open and shows a toast. Text made only of spaces is
                // not empty and is sent.
                if (!comment.isEmpty()) {
                    NetworkHelper.postComment(responseCallbackPostComment, token, promoId, comment);
                    // The dialog closes as soon as the request is queued, and
                    // responseCallbackPostComment handles the outcome later.
                    dialog.cancel();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.message_empty), Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Called through DialogFullRegistration.FullRegister; it opens the profile screen in the
     * holder activity.
     */
    @Override
    public void complete() {
        ((FragmentHolderActivity) parentActivity).addFragment(FragmentProfile.newInstance());
    }

    private RetrofitCallback responseCallbackPostComment = new RetrofitCallback() {
        @Override
        public void complete(Response response) {
            if (getActivity() != null) {

                // After a successful post, the whole comment list is reloaded so the new comment
                // appears.
                if (((FragmentHolderActivity) getActivity()).validateResponse(response)) {
                    final String token = sharedPrefs.getToken().get();
                    NetworkHelper.getComments(responseCallbackComments, token, promoId);
                } else {
                    // The alert appears only when both the status and the status code match; other
                    // rejected posts get no message here.
                    if (response.getStatus().equals("error") && response.getStatus_code().equals("PARTIAL_REGISTRATION")) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String token = sharedPrefs.getToken().get();
                                new AlertDialogFullRegistration(getActivity(), token).show();
                            }
                        });
                    }
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {
            if(getActivity() != null){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), getString(R.string.server_connection_error), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    };

    /**
     * The custom action-bar view is turned off so the plain title can show.
     */
    @Override
    public void updateToolbar() {
        ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.comments));
    }
}
