/*
 * Fetches a URL's body as text in the background, for JSON the caller parses itself.
 * doInBackground takes the URL from params[0] and returns null on any exception, so callers must
 * treat null as failure. getUrlData performs a GET with 30-second connect and read timeouts, and
 * generateString turns the response stream into a string.
 */
package ua.in.nexus.webapp;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

//AsyncTask (for loading JSON)
public class AsyncLoadJSON extends AsyncTask<Object, Void, String> {
	
	@Override
	protected String doInBackground(Object... params) {
		String res = null;
		try {
			res = getUrlData((String)params[0]);
		}
		catch (Exception ex) {}
		return res;
	}
	
	protected String getUrlData(String url) throws IOException, URISyntaxException {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		HttpGet getRequest = new HttpGet(new URI(url));
		HttpResponse res = client.execute(getRequest);
		try {
			// The string is fully built before the finally block shuts down the connection
			// manager, which would otherwise close the stream mid-read.
			return generateString(res.getEntity().getContent());
		}
		finally {
			client.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Reads line by line with the platform default charset and appends a newline after each line,
	 * so a body of a\r\nb becomes a\nb\n and an empty body becomes an empty string.
	 */
	protected static String generateString(InputStream stream) throws IOException {
        InputStreamReader reader = new InputStreamReader(stream);
        BufferedReader buffer = new BufferedReader(reader);
        
        StringBuilder sb = new StringBuilder();
        String cur;
        while ((cur = buffer.readLine()) != null) {
            sb.append(cur + "\n");
        }
        
        return sb.toString();
	}
	
}
