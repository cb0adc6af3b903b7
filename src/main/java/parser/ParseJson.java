/*
 * Runs one JSON fetch on a background thread and reports the outcome through a Handler. The
 * constructor records the URL, the expected result kind and the query kind. start() runs run(),
 * which fetches through JSONParser, stores the object or array and posts COMPLETE or ERROR to
 * onCompleteHandler. That handler calls the listener's complete() or error() on the thread whose
 * Looper it is bound to, where getResult then returns what run stored before posting.
 */
package parser;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseJson extends Thread{
	private static final int COMPLETE = 1;
	private static final int ERROR = 404;
	
	public static final int RESULT_OBJECT = 2;
	public static final int RESULT_ARRAY = 3;
	public static final int POST_QUERY = 4;
	public static final int GET_QUERY = 5;
	
	private int expectedResultCode = 0;
	private String url = null;
	private JSONObject jsonObject = null;
	private JSONArray jsonArray = null;
	private OnParseCompleteListener onParseCompleteListener;
	private int queryType;
	
	/**
	 * Created as a field, so it binds to the Looper of the thread that constructs ParseJson, not
	 * to the worker thread; messages that arrive while no listener is set are dropped.
	 */
	public Handler onCompleteHandler = new Handler(){		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if(onParseCompleteListener != null){
				if(msg.what == COMPLETE)
					onParseCompleteListener.complete();
				if(msg.what == ERROR)
					onParseCompleteListener.error();
			}
		}		
	};
	
	public ParseJson(String url, int expected_result_type, int queryType) {
		setPriority(Thread.MIN_PRIORITY);
		
		this.expectedResultCode = expected_result_type;
		this.url = url;
		this.queryType = queryType;
	}
	
	@Override
	public void run() {
		super.run();
		Looper.prepare();
		
		JSONParser jParser = null;
		switch (queryType) {
			case POST_QUERY:
				jParser = new JSONParser(JSONParser.POST_QUERY);
				break;
			case GET_QUERY:
				jParser = new JSONParser(JSONParser.GET_QUERY);
				break;
			default:
				jParser = new JSONParser(JSONParser.GET_QUERY);
				break;
		}
		
		try{
			// An expected type other than RESULT_OBJECT or RESULT_ARRAY fetches nothing;
			// jsonObject stays null, so the check below reports ERROR.
			switch (expectedResultCode) {
			case RESULT_OBJECT:						
				jsonObject = jParser.getJSONObject(url, null);
				break;
			case RESULT_ARRAY:			
				jsonArray = jParser.getJSONArray(url, null);
				break;
			}
			
			// An array result is complete once it has been read. An object result is complete only
			// when its status equals complete, ignoring case; a missing status throws
			// JSONException and reports error.
			if(expectedResultCode == RESULT_ARRAY ? jsonArray == null
					: jsonObject == null || !jsonObject.getString("status").equalsIgnoreCase("complete") )
				onCompleteHandler.sendEmptyMessage(ERROR);
			else
				onCompleteHandler.sendEmptyMessage(COMPLETE);
				
		}catch(JSONException ex){
			ex.printStackTrace();
			onCompleteHandler.sendEmptyMessage(ERROR);
		}

	}
	
	public Object getResult(){
		switch (expectedResultCode) {
		case RESULT_ARRAY:{
			return jsonArray;
		}
		case RESULT_OBJECT:{
			return jsonObject;
		}
		}
		return null;		
	}
	
	public void setOnParseCompleteListener(OnParseCompleteListener onParseCompleteListener){
		this.onParseCompleteListener = onParseCompleteListener;
	}
	
	public interface OnParseCompleteListener{
		public void complete();
		public void error();
	}
}
