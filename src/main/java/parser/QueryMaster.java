/*
 * Runs one HTTP request on its own thread and delivers the outcome to an OnCompleteListener on the
 * main thread. Callers optionally set a progress dialog and a listener, then call start(), which
 * shows the dialog before the thread begins. run() builds the client and a POST or GET, then posts
 * a COMPLETE or ERROR message to onCompleteHandler, which dismisses the dialog and calls complete
 * or error. setProgressDialog must be called before start() for the dialog to appear. Static
 * helpers check a JSON status and show alerts and toasts.
 */
package parser;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import pelrevo.smartlife.app.R;

/**
 * Thread that sends one request and hands the response body to the OnCompleteListener on the UI
 * thread. Query type 24 posts the multipart entity; any other type is a GET.
 */
public class QueryMaster extends Thread {
	/**
	 * Query type codes passed to the constructor; run() only tests for MULTIPART_POST_QUERY, so 23
	 * or any other value sends a GET.
	 */
	public static final int GET_QUERY = 23;
	public static final int MULTIPART_POST_QUERY = 24;

	/**
	 * Message.what codes passed from run() to onCompleteHandler; for ERROR the status travels in
	 * arg1, for COMPLETE the body travels in obj.
	 */
	private static final int COMPLETE = 1;
	private static final int ERROR = 404;

	/**
	 * Connection timeout in ms, also used by JSONParser.
	 */
	public static int timeoutConnection = 15000;

	private final Context context;
	private final String url;
	private final int queryType;
	/**
	 * Only sent for MULTIPART_POST_QUERY, and only set through the four-argument constructor.
	 */
	private MultipartEntity entity;
	private ProgressDialog progressDialog;
	private OnCompleteListener onCompleteListener;

	/**
	 * Bound to the main looper, so the listener runs on the UI thread whatever thread starts the
	 * query.
	 */
	private final Handler onCompleteHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed before the listener runs, for success and error alike.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (onCompleteListener != null) {
				if (msg.what == COMPLETE)
					onCompleteListener.complete((String) msg.obj);
				if (msg.what == ERROR)
					onCompleteListener.error(msg.arg1);
			}
		}
	};

	public QueryMaster(Context context, String url, int queryType) {
		this.context = context;
		this.url = url;
		this.queryType = queryType;
	}

	public QueryMaster(Context context, String url, int queryType, MultipartEntity entity) {
		this(context, url, queryType);
		this.entity = entity;
	}

	/**
	 * The dialog shows from start() until the result arrives and cannot be cancelled.
	 */
	public void setProgressDialog() {
		// Needs a context that can host a dialog; the dialog is shown only by start(), so this
		// must come first.
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getString(R.string.wait_a_moment));
		progressDialog.setCancelable(false);
	}

	public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
		this.onCompleteListener = onCompleteListener;
	}

	@Override
	public synchronized void start() {
		if (progressDialog != null) {
			progressDialog.show();
		}
		super.start();
	}

	@Override
	public void run() {
		HttpParams httpParameters = new BasicHttpParams();
		// Only the connect timeout comes from timeoutConnection; the static is read on each run,
		// so a change applies to queries started later.
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpUriRequest request;
		if (queryType == MULTIPART_POST_QUERY) {
			HttpPost post = new HttpPost(url);
			post.setEntity(entity);
			request = post;
		} else {
			request = new HttpGet(url);
		}
		try {
			HttpResponse httpResponse = httpClient.execute(request);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// The body is read before the status check, and a failure while reading it is an
			// IOException, reported as code 0 like a failed connection.
			String body = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			// The error code is the HTTP status, or 0 when no response came at all.
			if (statusCode == 200) {
				// Only 200 counts as success; a 500, for example, reaches error(500) and its body
				// is dropped.
				onCompleteHandler.obtainMessage(COMPLETE, body).sendToTarget();
			} else {
				onCompleteHandler.obtainMessage(ERROR, statusCode, 0).sendToTarget();
			}
		} catch (IOException e) {
			e.printStackTrace();
			onCompleteHandler.obtainMessage(ERROR, 0, 0).sendToTarget();
		}
	}

	public static boolean isSuccess(JSONObject jsonObject) {
		// optString yields a string even when the key is absent, so a missing status is a
		// non-success rather than a JSONException.
		return ServerRequest.STATUS_SUCCESS.equals(jsonObject.optString("status"));
	}

	public static void alert(Context context, String message) {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	public static void toast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void toast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public interface OnCompleteListener {
		public void complete(String serverResponse);
		public void error(int errorCode);
	}
}
