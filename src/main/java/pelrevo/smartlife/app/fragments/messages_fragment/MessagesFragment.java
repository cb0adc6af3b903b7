/*
 * Loads the user's notifications from the server and shows them in a list. The AfterInject hook
 * reads the stored token before the AfterViews hook uses it to request all notifications. The
 * callback builds a MessagesAdapter from the response data and sets it on the list on the UI
 * thread. An empty result or a transport failure shows a toast instead. Each row shows a
 * reformatted date, the text, the title and an optional image, and a tap opens a brand, promo or
 * history screen chosen by the message type.
 */
package pelrevo.smartlife.app.fragments.messages_fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.SharedPrefs_;
import pelrevo.smartlife.app.activity.FragmentHolderActivity;
import pelrevo.smartlife.app.api.RetrofitCallback;
import pelrevo.smartlife.app.fragments.Titleable;
import pelrevo.smartlife.app.fragments.brandspromos_fragments.FragmentBrand;
import pelrevo.smartlife.app.fragments.brandspromos_fragments.FragmentPromo;
import pelrevo.smartlife.app.fragments.history_fragment.HistoryFragment;
import pelrevo.smartlife.app.model.Message;
import pelrevo.smartlife.app.model.Response;
import pelrevo.smartlife.app.utils.NetworkHelper;
import pelrevo.smartlife.app.utils.ViewUtils;

import retrofit.RetrofitError;

@EFragment(R.layout.messages_layout)
public class MessagesFragment extends Fragment implements Titleable {

    private static final String TAG = "MESSAGE_FRAG";
    @ViewById(R.id.messages_list)
    protected ListView list;
    @Pref
    public SharedPrefs_ sharedPrefs;
      /**
       * Stays empty until initSharedPrefs copies the saved token, so the request in init depends
       * on that hook running first.
       */
      private String token = "";
    private MessagesAdapter messagesAdapter;
    /**
     * Parses the server timestamp; "kk" is the 1-24 hour field, so midnight is read and written as
     * 24.
     */
    SimpleDateFormat serverSide = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
    /**
     * Display pattern with the full month name, which depends on the default locale; getView
     * formats row dates with this fragment-level pair.
     */
    SimpleDateFormat clientSide = new SimpleDateFormat("dd MMMM yyyy kk:mm");
    private ArrayList<Message> allMessages;

    /**
     * The callback can arrive after the fragment has left its activity, so each branch checks
     * getActivity first. View changes are posted with runOnUiThread.
     */
    private RetrofitCallback retrofitCallbackMessages = new RetrofitCallback() {
        @Override
        public void complete(Response response) {


            if (MessagesFragment.this.getActivity() != null) {
                // The host activity decides whether the response counts as success; the cast needs
                // the host to be a FragmentHolderActivity.
                if (((FragmentHolderActivity) MessagesFragment.this.getActivity()).validateResponse(response)) {
                    // The data is cast without a check and is assumed to be a list of Message.
                    ArrayList<Message> allMessages = (ArrayList<Message>) response.getData();
                    messagesAdapter = new MessagesAdapter(MessagesFragment.this.getActivity(), allMessages);
                    // The Runnable captures this final copy, so it sets the adapter built in this
                    // call even if the field changes before it runs.
                    final  MessagesAdapter finalMessagesAdapter = messagesAdapter;
                    MessagesFragment.this.getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            list.setAdapter(finalMessagesAdapter);
                        }
                    });

                    Log.e(TAG, "Success");
                } else if (response.getStatus().equals("error")) {
                    // Only RESULT_EMPTY is shown to the user; every other error code is just
                    // logged.
                    if(response.getStatus_code().equals("RESULT_EMPTY")){
                        MessagesFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MessagesFragment.this.getActivity(), getString(R.string.empty_notificatons_message), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    Log.e(TAG, "Error");
                }
                MessagesFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        }

        @Override
        public void failure(RetrofitError error) {
            Log.e(TAG, "Failure");
            if (MessagesFragment.this.getActivity() != null) {
                MessagesFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MessagesFragment.this.getActivity(), getString(R.string.server_connection_error), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    };

    public MessagesFragment() {

    }

    public static MessagesFragment newInstance() {
        // Returns the generated subclass, which binds the annotated views and prefs and runs the
        // AfterInject and AfterViews hooks.
        return new MessagesFragment_();
    }

    @AfterInject
    protected void initSharedPrefs() {
        token = sharedPrefs.getToken().get();
    }

    @AfterViews
    protected void init() {
        // Runs each time the views are bound, so recreating the view fetches the list again and
        // replaces the adapter.
        NetworkHelper.getAllNotifications(retrofitCallbackMessages, token);
    }



    private class MessagesAdapter extends ArrayAdapter<Message> {

        /**
         * Caches the row's child views in the row's tag so a recycled row skips repeated
         * findViewById calls.
         */
        private class ViewHolder {
            TextView messageDate;
            ImageView mesageIcon;
            TextView messageText;
            TextView messageTitle;
            LinearLayout titleIconLayout;
        }

        private Context context;
        private ArrayList<Message> messages;
        private SimpleDateFormat serverSideFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
        private SimpleDateFormat clientSideFormat = new SimpleDateFormat("dd MMMM yyyy kk:mm");

        public MessagesAdapter(Context context, ArrayList<Message> messages) {
            // The layout id is 0 because getView inflates message_item itself rather than relying
            // on the base class.
            super(context, 0, messages);
            this.messages = messages;
            this.context = context;
        }

        @Override
        public boolean isEmpty() {
            // A null list counts as empty here, but getCount and getItem read the list directly.
            return messages == null || messages.isEmpty();
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Message getItem(int position) {
            return messages.get(position);
        }

        @Override
        public void clear() {
            super.clear();
            messages.clear();
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Message message = messages.get(position);
            getItem(position);
            ViewHolder holder;
            // A null convertView means there is no recycled row, so a new one is inflated and its
            // holder attached; otherwise the holder comes from the tag.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.message_item, null);
                holder = new ViewHolder();
                holder.messageDate = (TextView) convertView.findViewById(R.id.message_date);
                holder.mesageIcon = (ImageView) convertView.findViewById(R.id.message_icon);
                holder.messageText = (TextView) convertView.findViewById(R.id.message_text);
                holder.messageTitle = (TextView) convertView.findViewById(R.id.message_title);
                holder.titleIconLayout = (LinearLayout) convertView.findViewById(R.id.title_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try {
                // A server string that doesn't match the pattern blanks the date, so a recycled
                // row never keeps the previous message's date.
                ViewUtils.setTextToView(holder.messageDate, clientSide.format(serverSide.parse(message.getCreated_at())));
            } catch (ParseException e) {
                ViewUtils.setTextToView(holder.messageDate, "");
                e.printStackTrace();
            }
            ViewUtils.setTextToView(holder.messageText, message.getMessage());
            ViewUtils.setTextToView(holder.messageTitle, message.getTitle());
            // A null or empty URL hides the icon with INVISIBLE, which keeps its space so titles
            // stay aligned across rows.
            if (message.getImg_url() != null && !message.getImg_url().isEmpty()) {
                ViewUtils.changeVisibilityIfNeeded(holder.mesageIcon, View.VISIBLE);
                Picasso.with(context).load(message.getImg_url()).into(holder.mesageIcon);
            } else {
                ViewUtils.changeVisibilityIfNeeded(holder.mesageIcon, View.INVISIBLE);
            }
            // A null type would throw from the string switch. Each case sets a new listener,
            // replacing the one a recycled row had.
            switch (message.getType()) {
                case "brand":
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((FragmentHolderActivity) getActivity()).addFragment(FragmentBrand.newInstance(message.getEntry_id()));
                        }
                    });
                    break;
                case "promoaction":
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((FragmentHolderActivity) getActivity()).addFragment(FragmentPromo.newInstance(message.getEntry_id()));
                        }
                    });
                    break;
                // These four types all open the history screen, which takes no id.
                case "history":
                case "transfer":
                case "correction":
                case "message":
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((FragmentHolderActivity) getActivity()).addFragment(HistoryFragment.newInstance());
                        }
                    });
                    break;
                // Other types open nothing, so a recycled row drops the listener of its last message.
                default:
                    convertView.setOnClickListener(null);
                    break;
            }
            return convertView;
        }
    }

    /**
     * Sets the action bar title; the cast needs the host to be an ActionBarActivity with a support
     * action bar.
     */
    @Override
    public void updateToolbar() {
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.messages));
    }
}
