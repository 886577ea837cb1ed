/*
 * Uploads a photo or video to the server as a hand-built multipart POST and returns the edit-page
 * URL for the new item. doInBackground expects a Context, the data stream, its length as a Long
 * and an Integer id. A negative id selects video upload; otherwise the id is sent as album_id with
 * a JPEG part. uploadImageData returns null on any failure, which triggers one retry after
 * rewinding the stream.
 */
package ua.in.nexus.webapp;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.CookieManager;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncUpload extends AsyncTask<Object, Void, String> {

	private Context context;
	
	static private int BUFFER_SIZE = 512 * 1024;
	
	private static final String lineEnd = "\r\n";
	private static final String twoHyphens = "--";
	/**
	 * The same boundary text must appear in the Content-Type header and in every delimiter written
	 * to the body.
	 */
	private static final String boundary = "****";
	
	@Override
	protected String doInBackground(Object... params) {
		
		context = (Context)params[0];
		InputStream is = (InputStream)params[1];
		long dataLen = (Long)params[2];
		int lastID = (Integer)params[3];
		
		String res = uploadImageData(is, dataLen, lastID);
		if (res == null) {
			try {
				// A file stream is rewound by moving its channel back to 0; any other stream
				// relies on reset() returning to a mark set by the caller.
				if (is instanceof FileInputStream)
					((FileInputStream)is).getChannel().position(0);
				else
					is.reset();
			}
			catch (IOException ex) {
				ex.printStackTrace();
			}
			res = uploadImageData(is, dataLen, lastID);
		}
		return res;
	}
	
	private String uploadImageData(InputStream is, long dataLen, int lastID) {
		
		String res = null;
		HttpURLConnection conn = null;
		
		try {
			
			// Reuses the WebView's cookies for MAIN_URL, so the upload runs in the session the
			// user logged into.
			String sessionCookie = CookieManager.getInstance().getCookie(AppConfig.MAIN_URL);
			
			String sURL = (lastID < 0) ? AppConfig.VIDEO_URL : AppConfig.PHOTO_URL;
			conn = (HttpURLConnection)new URL(sURL).openConnection();
			
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setDefaultUseCaches(false);
			
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Cookie", sessionCookie);
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			
			StringBuffer sb_for_content_length = new StringBuffer();
			// For a photo the album_id part comes first: its opening boundary is written
			// separately below, then a new boundary introduces the image part.
			if (lastID >= 0) {
				sb_for_content_length.append("Content-Disposition: post-data; name=album_id" + lineEnd);
				sb_for_content_length.append(lineEnd);
				sb_for_content_length.append(String.valueOf(lastID));
				sb_for_content_length.append(lineEnd);
				
				sb_for_content_length.append(twoHyphens + boundary + lineEnd);
				sb_for_content_length.append("Content-Disposition: post-data; name=image; filename=new_photo.jpeg" + lineEnd);
				sb_for_content_length.append("Content-Type: image/jpeg" + lineEnd);
			}
			else {
				sb_for_content_length.append(twoHyphens + boundary + lineEnd);
				sb_for_content_length.append("Content-Disposition: post-data; name=video; filename=new_video" + lineEnd);
				sb_for_content_length.append("Content-Type: application/octet-stream" + lineEnd);
			}
			// 57 = opening boundary, transfer-encoding header, line ends and closing boundary
			conn.setRequestProperty("Content-Length", String.valueOf(57L + dataLen + sb_for_content_length.length()));
			
			BufferedOutputStream dos = new BufferedOutputStream(conn.getOutputStream());
			
			dos.write((twoHyphens + boundary + lineEnd).getBytes());
			dos.write(sb_for_content_length.toString().getBytes());
			
			dos.write(("Content-Transfer-Encoding: binary\r\n").getBytes());
			dos.write(lineEnd.getBytes());
			
			//read
			byte buffer[] = new byte[BUFFER_SIZE];
			// The loop stops at the first read that returns 0 or -1, so dataLen must equal the
			// bytes the stream actually yields or the declared length will not match.
			int r_len = is.read(buffer, 0, BUFFER_SIZE);
			while(r_len > 0) {
				//write
				dos.write(buffer, 0, r_len);
				r_len = is.read(buffer, 0, BUFFER_SIZE);
			}
			
			dos.write(lineEnd.getBytes());
			dos.write((twoHyphens + boundary + twoHyphens + lineEnd).getBytes());
			
			dos.flush();
			dos.close();
			is.close();
			
			//read Server Response
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuilder response = new StringBuilder();
			String sResponse;
			while ((sResponse = rd.readLine()) != null) {        
				response.append(sResponse);
			}
			
			rd.close();

			// The server must answer with a bare integer id; readLine drops line ends, so 42
			// followed by a newline parses, while any other text throws and the method returns
			// null.
			int id = Integer.parseInt(response.toString());
			
			// For a photo with id 42 this gives MAIN_URL + imobile_photo_edit.php?photo_id=42.
			res = String.format((lastID < 0) ? AppConfig.VIDEO_EDIT_URL : AppConfig.PHOTO_EDIT_URL, id);
			
		}
		catch (Exception ex) {}
		finally {
			if (conn != null)
				conn.disconnect();
		}
		
		return res;
	}
	
}
