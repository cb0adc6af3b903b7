/*
 * Gives Retrofit callbacks a shared failure path that shows a short "server connection error"
 * toast. Subclasses only need to implement success.
 */
package pelrevo.smartlife.app.api;

import android.content.Context;
import android.widget.Toast;

import pelrevo.smartlife.app.R;

import retrofit.Callback;
import retrofit.RetrofitError;

public abstract class MyRetrofitCallback<T> implements Callback<T> {
    private Context context;

    public MyRetrofitCallback(Context context) {
        this.context = context;
    }

    @Override
    public void failure(RetrofitError error) {
        // A null context skips the toast, so the failure passes silently and no exception is
        // thrown.
        if (context != null) {
            Toast.makeText(context, context.getString(R.string.server_connection_error), Toast.LENGTH_SHORT).show();
        }
    }
}
