/*
 * Lets the user pick a city from a server list and sends the choice back. A click fetches the city
 * list with a GET query. On success the adapter is refilled and shown as a list inside an alert
 * dialog, and this object serves as both the list adapter and the receiver of row clicks. Picking
 * a row dismisses that dialog and posts the token and city id as a multipart form. The inner query
 * class then handles the reply, updating the host activity's city and drawer when the context is
 * that activity.
 */
package pelrevo.smartlife.app.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.activity.FragmentHolderActivity;
import pelrevo.smartlife.app.adapters.CityArrayAdapter;

import parser.QueryMaster;

public class ChangeCity extends CityArrayAdapter implements View.OnClickListener,
        QueryMaster.OnCompleteListener, CityArrayAdapter.OnClickListener {
    private String token;
    private final Context context;
    private AlertDialog alertDialog;
    /**
     * Set on each pick before the change query starts and read when its reply arrives, so a second
     * pick before the first reply replaces it.
     */
    private CityArrayAdapter.CityArrayAdapterItem cityArrayAdapterItem;

    public ChangeCity(Context context, String token) {
        super(context);
        // Registers this object with its own adapter as the click listener, which is how the item
        // variant of onClick is reached.
        setOnClickListener(this);
        this.context = context;
        this.token = token;
    }

    /**
     * The view click only starts the download; the dialog appears later from complete, once the
     * list has arrived.
     */
    @Override
    public void onClick(View v) {
        parse();
    }

    private void parse() {
        String url = "https://bonus-app.example/actions/cities";
        QueryMaster queryMaster = new QueryMaster(getContext(), url, QueryMaster.GET_QUERY);
        queryMaster.setProgressDialog();
        queryMaster.setOnCompleteListener(this);
        queryMaster.start();
    }

    @Override
    public void complete(String serverResponse) {
        try {
            JSONObject jsonObject = new JSONObject(serverResponse);
            // A response that is valid JSON but not a success shows nothing and reports nothing.
            if (QueryMaster.isSuccess(jsonObject)) {
                JSONArray data = jsonObject.getJSONArray("data");
                // Clearing first keeps a repeated click from appending the same cities a second
                // time.
                clear();
                add(data);
                // Each successful load builds and shows a new dialog, and the field then points
                // only at the latest one.
                setView();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            QueryMaster.alert(getContext(), "Ошибка обработки запроса на сервере");
        }
    }

    @Override
    public void error(int errorCode) {
        QueryMaster.alert(getContext(),
                "Ошибка обработки запроса, возможны проблемы с интернетом");
    }

    private void setView() {
        Context context = getContext();
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ListView listView = (ListView) inflater.inflate(R.layout.simple_list_view, null);
        listView.setAdapter(this);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(getContext().getString(R.string.choose_city));
        alertDialogBuilder.setView(listView);
        // A null listener lets Cancel just close the dialog with the default behaviour.
        alertDialogBuilder.setNegativeButton(context.getString(R.string.cancel), null);
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onClick(CityArrayAdapterItem cityArrayAdapterItem) {
        this.cityArrayAdapterItem = cityArrayAdapterItem;
        // The field is still null if no list dialog has been shown yet.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        try {
            MultipartEntity entity = getEntity(cityArrayAdapterItem.id);
            ChangeCityQuery queryMaster = new ChangeCityQuery(context,
                    "https://bonus-app.example/actions/changecity",
                    QueryMaster.MULTIPART_POST_QUERY, entity);
            queryMaster.start();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // An encoding failure is rethrown unchecked, so it propagates out of the click handler
            // instead of being shown to the user.
            throw new RuntimeException(e);
        }
    }

    private MultipartEntity getEntity(String cityId) throws UnsupportedEncodingException {
        MultipartEntity entity = new MultipartEntity();
        entity.addPart("token", new StringBody(token));
        entity.addPart("city_id", new StringBody(cityId));
        return entity;
    }

    /**
     * The query listens to itself, so it handles the reply with access to the outer context and
     * the chosen item.
     */
    private class ChangeCityQuery extends QueryMaster implements QueryMaster.OnCompleteListener {
        public ChangeCityQuery(Context context, String url, int queryType, MultipartEntity entity) {
            super(context, url, queryType, entity);
            setProgressDialog();
            setOnCompleteListener(this);
        }

        @Override
        public void complete(String serverResponse) {
            try {
                JSONObject json = new JSONObject(serverResponse);
                if (QueryMaster.isSuccess(json)) {
                    QueryMaster.toast(context, context.getString(R.string.city_was_changed));
                    // Updating the drawer and city needs the activity type; any other context only
                    // gets a message that the drawer could not be refreshed.
                    if (context instanceof FragmentHolderActivity) {
                        FragmentHolderActivity activity = (FragmentHolderActivity) context;
                        activity.getNavigationDrawer().closeDrawer();
                        activity.userInfo.setCity(cityArrayAdapterItem.title);
                        activity.topSelected();
                    } else {
                        QueryMaster.toast(context, R.string.unable_regresh_drawer_programmatically);
                    }
                } else {
                    // A failed reply is read for a message field; if that field is missing,
                    // getString throws and the catch shows the generic alert instead.
                    QueryMaster.toast(context, json.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                QueryMaster.alert(context, "Ошибка обработки запроса на сервере");
            }
        }

        @Override
        public void error(int errorCode) {
            QueryMaster.alert(context,
                    "Ошибка обработки запроса, возможны проблемы с интернетом");
        }
    }
}
