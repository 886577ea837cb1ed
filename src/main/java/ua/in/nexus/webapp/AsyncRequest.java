/*
 * Sends a fire-and-forget GET to the URL in params[0], used for the push-server calls. The
 * response is never read and every exception is swallowed, so callers get no signal of success or
 * failure.
 */
package ua.in.nexus.webapp;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

//AsyncTask (for sending a GET request, response is ignored)
public class AsyncRequest extends AsyncTask<Object, Void, Void> {
	
	@Override
	protected Void doInBackground(Object... params) {
		String url = (String)params[0];
		try {
			getUrlData(url);
		}
		catch (Exception ex) {}
		return null;
	}
	
	protected void getUrlData(String url) throws IOException, URISyntaxException {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		HttpGet getRequest = new HttpGet(new URI(url));
		// The response entity is not consumed; the shutdown on the next line is reached only when
		// execute returns without throwing.
		client.execute(getRequest);
		client.getConnectionManager().shutdown();
	}
	
}
