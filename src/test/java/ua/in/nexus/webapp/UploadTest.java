package ua.in.nexus.webapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.CookieManager;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import com.dorsafen.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalStandIn;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

	private PortalStandIn portal;
	private WebActivity activity;
	private HTML5WebView web;

	@Before
	public void start() throws Exception {
		portal = new PortalStandIn();
		// Registered under both authorities so that content Uris there resolve to files in the
		// app's cache folder.
		Robolectric.setupContentProvider(GalleryStandIn.class, "media");
		Robolectric.setupContentProvider(GalleryStandIn.class, "com.google.android.gallery3d.provider");
		CookieManager.getInstance().setCookie(AppConfig.MAIN_URL, "PHPSESSID=s1");
		activity = Host.startWebActivity().get();
		web = Host.webView(activity);
	}

	@After
	public void stopPortal() {
		portal.stop();
	}

	// follows the link, presses the dialog's button, and answers the activity that it started
	private Intent press(String link, int button, Intent result) {
		// The link goes through the web view client as a tapped link would, and the dialog it
		// shows is the latest one.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((Button) dialog.findViewById(button)).performClick();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// Robolectric does not run the started activity, so its answer is given directly as
		// RESULT_OK with result.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
		return started.intent;
	}

	private int awaitEditPage(String format) throws InterruptedException {
		// The text before the first % is the fixed part. For a format ending in id=%d and a loaded
		// URL ending in id=12, the method returns 12.
		String prefix = format.substring(0, format.indexOf('%'));
		String before = shadowOf(web).getLastLoadedUrl();
		// Waits for a URL that differs from the one before the call, so each awaited upload must
		// lead to a new id. Any text after the number makes parseInt throw.
		Host.idleUntil(() -> !shadowOf(web).getLastLoadedUrl().equals(before) && shadowOf(web).getLastLoadedUrl().startsWith(prefix));
		return Integer.parseInt(shadowOf(web).getLastLoadedUrl().substring(prefix.length()));
	}

	private File galleryFile(String name, byte[] data) throws Exception {
		File file = new File(activity.getCacheDir(), name);
		Files.write(file.toPath(), data);
		return file;
	}

	@Test
	public void photoFromCameraAndFromPhoneIsPostedToTheAlbumAndOpensItsEditPage() throws Exception {
		Bitmap shot = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.RED);
		Intent camera = press("upload://album/7", R.id.make_new, new Intent().putExtra("data", shot));
		assertEquals("Make new photo", ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.make_new)).getText().toString());
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		// The album id, 7, comes from the link's last segment, and the cookie set in start goes
		// with the upload.
		PortalStandIn.Upload upload = portal.uploads.get(awaitEditPage(AppConfig.PHOTO_EDIT_URL));
		assertEquals("image", upload.kind);
		assertEquals("7", upload.albumId);
		assertTrue(upload.cookie.contains("PHPSESSID=s1"));
		assertEquals((byte) 0xff, upload.data[0]);
		assertEquals((byte) 0xd8, upload.data[1]);
		// The portal is made busy for one request. The same shot must still reach an edit page
		// with the same bytes as before.
		portal.busyOnce = true;
		press("upload://album/7", R.id.make_new, new Intent().putExtra("data", shot));
		assertArrayEquals(upload.data, portal.uploads.get(awaitEditPage(AppConfig.PHOTO_EDIT_URL)).data);

		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "temp.jpg"))) {
			shot.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		// This time the result has no data extra, and the upload comes from the temp.jpg written
		// just above.
		press("upload://album/7", R.id.make_new, new Intent());
		assertEquals((byte) 0xd8, portal.uploads.get(awaitEditPage(AppConfig.PHOTO_EDIT_URL)).data[1]);

		try (FileOutputStream out = new FileOutputStream(new File(activity.getCacheDir(), "picked.png"))) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// GalleryStandIn.query resolves picked.png to the file written above, and the album id, 8,
		// comes from the new link.
		press("upload://album/8", R.id.pic_old, new Intent().setData(Uri.parse("content://media/external/images/media/picked.png")));
		int id = awaitEditPage(AppConfig.PHOTO_EDIT_URL);
		assertEquals("8", portal.uploads.get(id).albumId);
		assertEquals((byte) 0xd8, portal.uploads.get(id).data[1]);
		// A Uri under the gallery3d provider path is also posted to album 8.
		press("upload://album/8", R.id.pic_old, new Intent().setData(Uri.parse("content://com.android.gallery3d.provider/picasa/item/picked.png")));
		assertEquals("8", portal.uploads.get(awaitEditPage(AppConfig.PHOTO_EDIT_URL)).albumId);
	}

	@Test
	public void recordedAndPickedVideosArePostedAndOpenTheirEditPages() throws Exception {
		byte[] recorded = "recorded video bytes".getBytes();
		// The recorder answers with a file: Uri, so no provider lookup is involved.
		Intent recorder = press("upload://video", R.id.make_new,
				new Intent().setData(Uri.fromFile(galleryFile("recorded.mp4", recorded))));
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, recorder.getAction());
		PortalStandIn.Upload upload = portal.uploads.get(awaitEditPage(AppConfig.VIDEO_EDIT_URL));
		assertEquals("video", upload.kind);
		assertArrayEquals(recorded, upload.data);

		byte[] picked = "picked video bytes".getBytes();
		galleryFile("picked.mp4", picked);
		// The picked video's content Uri resolves through GalleryStandIn to picked.mp4 in the
		// cache folder.
		press("upload://video", R.id.pic_old, new Intent().setData(Uri.parse("content://media/external/video/media/picked.mp4")));
		assertArrayEquals(picked, portal.uploads.get(awaitEditPage(AppConfig.VIDEO_EDIT_URL)).data);
	}

	@Test
	public void failedUploadShowsError() throws Exception {
		// With the portal stopped, the upload fails. A fresh portal is started afterwards so that
		// stopPortal has one to stop.
		portal.stop();
		press("upload://album/7", R.id.make_new, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		Host.idleUntil(() -> "Error during upload".equals(ShadowToast.getTextOfLatestToast()));
		portal = new PortalStandIn();
	}
}
