/*
 * Downloads an image in the background and decodes it to a Bitmap, passing a caller-supplied index
 * along. doInBackground reads params[0] as the URL and params[1] as an Integer index, then
 * getUrlData fetches the body over HTTP GET. Any network or decode failure yields a null bitmap.
 */
package ua.in.nexus.webapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

//AsyncTask (for loading a bitmap)
public class AsyncLoadBitmap extends AsyncTask<Object, Integer, Bitmap> {
	
	/**
	 * Protected so a subclass's onPostExecute can tell which slot the result belongs to.
	 */
	protected int index;
	
	@Override
	protected Bitmap doInBackground(Object... params) {
		// This cast sits outside the try, so a non-Integer second parameter fails the task instead
		// of returning null.
		index = (Integer)params[1]; 
		Bitmap res = null;
		try {
			res = BitmapFactory.decodeStream(getUrlData((String)params[0]));
		}
		catch (Exception ex) {}
		return res;
	}
	
	protected InputStream getUrlData(String url) throws IOException, URISyntaxException {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		HttpGet getRequest = new HttpGet(new URI(url));
		HttpResponse res = client.execute(getRequest);
		try {
			// The whole body is copied into memory first, because the finally block shuts down the
			// connection manager before the caller reads the stream.
			return new ByteArrayInputStream(EntityUtils.toByteArray(res.getEntity()));
		}
		finally {
			client.getConnectionManager().shutdown();
		}
	}
	
}
