/*
 * Sends form-encoded POST requests with Volley and hands each reply to a callback, or to
 * GameBridge when no callback is set. setContext must be called before the first send because the
 * shared queue is built from that context. The controller and action given to send appear only in
 * log lines, and the params map becomes the request body.
 */
package in.mellavo.common;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import util.ErrorLogger;
import in.mellavo.GameBridge;

public class ServerRequest {

	private static Context appContext;
	private static RequestQueue requestQueue;
	private String url = null;
	/**
	 * Null by default. Then successful replies go to GameBridge and errors are dropped after being
	 * logged.
	 */
	public Callback callback = null;

	public ServerRequest(String url) {
		this.url = url;
	}

	public static void setContext(Context context) {
		appContext = context;
	}

	public void deliverError(VolleyError error) {
		if (callback != null) {
			callback.onError(error);
		}
	}

	public void deliverResponse(String response) {
		if (callback != null) {
			callback.onSuccess(response);
		} else {
			GameBridge.handleServerResponse(response);
		}
	}

	/**
	 * The abstract methods are package-private, so implementations must live in this package.
	 */
	public abstract static class Callback {
		abstract void onSuccess(String response);

		abstract void onError(VolleyError error);
	}

	public void send(final String controller, final String action,
			final HashMap<String, String> params) {
		try {

			// One queue, made at the first send, serves every request.
			if (requestQueue == null) {
				requestQueue = Volley.newRequestQueue(appContext);
			}
			StringRequest sr = new StringRequest(Request.Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.i("wordsearchtrip", "Controller:" + controller
									+ ";Action:" + action + " success response"
									+ response);
							deliverResponse(response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.i("wordsearchtrip", "Controller:" + controller
									+ ";Action:" + action + " error response:"
									+ error.getMessage());
							deliverError(error);
						}
					}) {
				// Sets the content type to form encoding to match the map returned by getParams.
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("Content-Type",
							"application/x-www-form-urlencoded");
					return headers;
				}

				@Override
				protected Map<String, String> getParams() {
					// Returns the caller's map as it is, without copying it.
					return params;
				}
			};
			requestQueue.add(sr);
		} catch (Exception e) {
			// Setup failures are logged here and never reach the callback.
			ErrorLogger.logException(e);
		}
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}
}
