/*
 * Fetches a URL with an HTTP GET and turns the response body into an org.json object or array.
 * getJSONObject and getJSONArray each call GetContentFromUrl, which runs the request, reads the
 * body as UTF-8 text and returns it, or returns null after a network or read failure. The two
 * public methods parse that text and return null when parsing fails or no body arrived. The last
 * body read is kept in the json field, so one instance carries state between calls.
 */
package parser;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {
	public static final int POST_QUERY = 1;
	public static final int GET_QUERY = 2;

	private InputStream is = null;
	@SuppressWarnings("unused")
	private JSONObject jObj = null;
	@SuppressWarnings("unused")
	private JSONArray jArr = null;
	private String json = "";

    public JSONParser(int type) {}
 
    // Returns the response body, or null when the request or the read fails
    private String GetContentFromUrl(String url, List<NameValuePair> nameValuePair){
    	// Token values in the query string are masked before logging
    	Log.e("", "GetContentFromUrl, url = " + (url == null ? null : url.replaceAll("token=[^&]*", "token=***")));
        try {
            HttpParams httpParameters = new BasicHttpParams();
           
            // Only the connection timeout is set here, taken from QueryMaster.timeoutConnection.
            httpParameters.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, QueryMaster.timeoutConnection);
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
            HttpGet get = new HttpGet(url);
            HttpResponse httpResponse = httpClient.execute(get);
            HttpEntity httpEntity = httpResponse.getEntity();
            is = httpEntity.getContent();         
        } catch (UnsupportedEncodingException e) {
            // UnsupportedEncodingException and ClientProtocolException are both IOException
            // subclasses, so they must be caught before the IOException clause; all three end the
            // call with null.
            e.printStackTrace();
            return null;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace(); 
            return null;
        }
        
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators, so each line gets a newline back; for example
                // a body of a, CRLF, b becomes a, LF, b, LF.
                sb.append(line + "\n");
            }
            is.close();
            json = sb.toString();
            Log.d("", "response:" + json.toString());
            return json;
        } catch (Exception e) {
        	e.printStackTrace();
        	// Reaching here means reading or decoding failed before the close above, so the stream
        	// is closed here instead.
        	try {
        		is.close();
        	} catch (IOException closing) {
        		closing.printStackTrace();
        	}
        }
        return null;
    }
    
    public JSONObject getJSONObject(String url, List<NameValuePair> nameValuePair){
    	JSONObject response = null;
		try{
			// A null body from a failed fetch reaches the constructor; the NullPointerException
			// raised there is logged as a network problem, and either failure leaves response
			// null.
			response = new JSONObject(GetContentFromUrl(url, nameValuePair));
		}
		catch(JSONException ex){
			Log.e("Error parsing JSONObject", ex.toString());
		}
		catch(NullPointerException ex){
			Log.e("", "JSONParser. Check network state");
		}
		
    	return response;    	
    }
    
    public JSONArray getJSONArray(String url, List<NameValuePair> nameValuePair){
    	JSONArray response = null;
		try{
			response = new JSONArray(GetContentFromUrl(url, nameValuePair));
		}
		catch(JSONException ex){
			Log.e("Error parsing JSONArray", ex.toString());
		}
		catch(NullPointerException ex){
			Log.e("", "JSONParser. Check network state");
		}
		
    	return response;
    }
}
