/*
 * Robolectric tests drive InvisibleHomeActivity's photo and hidden tabs. photo() writes a small
 * one-colour PNG into DCIM and registers it in MediaStore, openHome builds the activity, and the
 * tests tick grid check boxes and press the select button, then check the hidden-item rows, the
 * encrypted copies and the files on storage. Video hiding runs through MoveVideosService, which
 * the tests run by hand from the service intent that was started. Other tests cover what
 * ShowEnlargedImageActivity shows and returns, renaming a video, and the messages of empty tabs.
 */
package com.elrezo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bgi.magiccode.R;
import com.elrezo.bean.ImageFileInfo;
import com.elrezo.bean.ImagePathBean;
import com.elrezo.databasehelper.DatabaseHelper;
import com.elrezo.helpers.VideoHelper;
import com.elrezo.services.MoveVideosService;
import com.elrezo.sharedprefrences.MySharedPrefrences;
import com.elrezo.util.AppUtils;

/** Hiding photos and videos from the home's photo tab, and seeing and unhiding them. */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by openHome; idle, click and grid read it, so openHome has to run first.
	 */
	private InvisibleHomeActivity home;
	@Before
	public void setUp() {
		TestSupport.setupDone();
	}

	private File photo(String name, int color) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		file.getParentFile().mkdirs();
		// 8 × 6 pixels of one colour; openHiddenPhotoEnlarged later checks the width of 8 and the
		// colour.
		Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// A MediaStore row, so the photo tab lists the file.
		insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file);
		return file;
	}

	private void insert(Uri uri, File file) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getPath());
		app.getContentResolver().insert(uri, values);
	}

	private int count(Uri uri, File file) {
		// Counts rows whose DATA column is exactly this path.
		Cursor cursor = app.getContentResolver().query(uri, null, MediaStore.MediaColumns.DATA + " = ?",
				new String[] { file.getPath() }, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	private void openHome() {
		home = Robolectric.buildActivity(InvisibleHomeActivity.class).setup().get();
		idle();
	}

	private void idle() {
		// Every click goes through here, so the work the click posts has run before the next
		// assertion.
		TestSupport.idle(home, Duration.ofSeconds(10));
	}

	private void click(int id) {
		home.findViewById(id).performClick();
		idle();
	}

	private GridView grid() {
		return (GridView) home.findViewById(R.id.PhoneImageGrid);
	}

	/** The grid item whose tag (photo info or hidden path) names this file. */
	private int item(String path) {
		GridView grid = grid();
		// Only the children currently in the grid are searched.
		for (int i = 0; i < grid.getChildCount(); i++) {
			Object info = grid.getChildAt(i).findViewById(R.id.itemCheckBox).getTag();
			Object hidden = grid.getChildAt(i).findViewById(R.id.thumbImage).getTag();
			// On the photo tab the check box carries an ImageFileInfo, and its imagePath is
			// compared. Otherwise the thumbnail's tag is compared, which on the hidden tab is the
			// encrypted path (see unhidePhoto).
			if (path.equals(info instanceof ImageFileInfo ? ((ImageFileInfo) info).imagePath : hidden))
				return i;
		}
		throw new AssertionError("not in the grid: " + path);
	}

	private CheckBox box(String path) {
		return (CheckBox) grid().getChildAt(item(path)).findViewById(R.id.itemCheckBox);
	}

	private void toggle(String path) {
		// No idle here, so several boxes can be ticked before one press of select.
		box(path).performClick();
	}

	private List<ImagePathBean> hidden() {
		return DatabaseHelper.getInstance(app).getImagePathBeanList();
	}

	/** Selects the photos in the photo tab and presses hide. */
	private void hide(File... photos) {
		for (File photo : photos) {
			toggle(photo.getPath());
		}
		click(R.id.selectBtn);
	}

	@Test
	public void hideTwoPhotos() throws Exception {
		File red = photo("red.png", Color.RED);
		File blue = photo("blue.png", Color.BLUE);
		openHome();
		assertEquals(2, grid().getChildCount());
		hide(red, blue);
		// Hidden photos leave the photo tab, which then shows the no-photos message.
		assertEquals(0, grid().getChildCount());
		assertEquals(home.getString(R.string.no_photos_Found), ((TextView) home.findViewById(R.id.noResultTextview)).getText().toString());
		assertEquals(2, hidden().size());
		File folder = new File(Environment.getExternalStorageDirectory(), ".InvisibleApp");
		// A .nomedia file in the folder keeps media scanners from indexing the encrypted copies
		// there.
		assertTrue(new File(folder, ".nomedia").isFile());
		for (ImagePathBean bean : hidden()) {
			File copy = new File(bean.getEncryptedPath());
			assertEquals(folder, copy.getParentFile());
			assertTrue(copy.isFile());
		}

		// The hidden tab lists both; its photos button takes the originals off the gallery.
		click(R.id.tab_hidden_photos);
		assertEquals(2, grid().getChildCount());
		click(R.id.photos_btn);
		assertEquals(home.getString(R.string.photos_hidden_from_gallery), ShadowToast.getTextOfLatestToast());
		for (File photo : new File[] { red, blue }) {
			assertFalse(photo.exists());
			assertEquals(0, count(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo));
		}
		// Taking the originals off the gallery does not change the hidden list.
		assertEquals(2, grid().getChildCount());
	}

	@Test
	public void photosButtonOnHiddenTabTogglesOriginalsInAndOutOfGallery() throws Exception {
		File red = photo("red.png", Color.RED);
		byte[] redBytes = Files.readAllBytes(red.toPath());
		openHome();
		hide(red);
		click(R.id.tab_hidden_photos);
		// The first press deletes the original and sets the flag; the second writes it back
		// unchanged and clears the flag. The hidden row stays through both.
		click(R.id.photos_btn);
		assertFalse(red.exists());
		assertTrue(MySharedPrefrences.getInstance(app).isPhotosHiddenFromGallery());
		click(R.id.photos_btn);
		assertArrayEquals(redBytes, Files.readAllBytes(red.toPath()));
		assertFalse(MySharedPrefrences.getInstance(app).isPhotosHiddenFromGallery());
		assertEquals(1, hidden().size());

		// A photo whose encrypted copy is gone cannot come back, so the photos stay marked off the gallery.
		click(R.id.photos_btn);
		new File(hidden().get(0).getEncryptedPath()).delete();
		click(R.id.photos_btn);
		// The flag is still set because the copy the original would be restored from is gone.
		assertTrue(MySharedPrefrences.getInstance(app).isPhotosHiddenFromGallery());
	}

	@Test
	public void renamingAVideoScansTheRenamedFile() throws Exception {
		File video = new File(Environment.getExternalStorageDirectory(), "DCIM/clip.mp4");
		video.getParentFile().mkdirs();
		video.createNewFile();
		String renamed = new VideoHelper(app).renameFile(video.getPath());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The last broadcast carries the renamed file's URI, which is the scan request for it.
		assertEquals(Uri.fromFile(new File(renamed)), sent.get(sent.size() - 1).getData());
	}

	@Test
	public void lockBoxOfTheEnlargedPhotoPicksItForHiding() throws Exception {
		File red = photo("red.png", Color.RED);
		File blue = photo("blue.png", Color.BLUE);
		openHome();
		// Clicking a photo starts the enlarged view for a result; its intent is replayed to build
		// that activity.
		grid().performItemClick(grid().getChildAt(item(red.getPath())), item(red.getPath()), 0);
		Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
		ShowEnlargedImageActivity enlarged = Robolectric.buildActivity(ShowEnlargedImageActivity.class, intent).setup().get();
		enlarged.findViewById(R.id.lock_checkbox).performClick();
		enlarged.onBackPressed();
		// The enlarged view's result is handed back to the home, which ticks the photo's box.
		shadowOf(home).receiveResult(intent, shadowOf(enlarged).getResultCode(), shadowOf(enlarged).getResultIntent());
		idle();
		assertTrue(box(red.getPath()).isChecked());
		assertFalse(box(blue.getPath()).isChecked());
		click(R.id.selectBtn);
		// Only the photo picked in the enlarged view is hidden.
		assertEquals(red.getPath(), hidden().get(0).getPath());
		assertEquals(1, hidden().size());
	}

	@Test
	public void openHiddenPhotoEnlarged() throws Exception {
		File red = photo("red.png", Color.RED);
		openHome();
		hide(red);
		click(R.id.tab_hidden_photos);
		// The hidden tab's item opens the enlarged view, which shows the photo decoded from its
		// encrypted copy.
		grid().performItemClick(grid().getChildAt(0), 0, 0);
		Intent intent = shadowOf(home).getNextStartedActivity();
		ShowEnlargedImageActivity enlarged = Robolectric.buildActivity(ShowEnlargedImageActivity.class, intent).setup().get();
		ImageView image = (ImageView) enlarged.findViewById(R.id.enlarged_imageview);
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals(8, shown.getWidth());
		assertEquals(Color.RED, shown.getPixel(3, 3));
	}

	@Test
	public void photoWiderThanTheScreenIsShownScaledToIt() throws Exception {
		File wide = new File(Environment.getExternalStorageDirectory(), "DCIM/wide.png");
		wide.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(wide)) {
			Bitmap.createBitmap(3000, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ShowEnlargedImageActivity enlarged = Robolectric.buildActivity(ShowEnlargedImageActivity.class,
				new Intent(app, ShowEnlargedImageActivity.class).putExtra("imagePath", wide.getPath())).setup().get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) enlarged.findViewById(R.id.enlarged_imageview)).getDrawable()).getBitmap();
		// A 3000 px wide image is shown no wider than the screen.
		assertTrue(shown.getWidth() <= enlarged.getResources().getDisplayMetrics().widthPixels);
	}

	@Test
	public void photoInfoTravelsInAnIntentAndComparesWithOneWithoutAPath() {
		ImageFileInfo info = new ImageFileInfo();
		info.imagePath = "/sdcard/DCIM/a.jpg";
		// The info is carried in an intent with no file descriptors.
		assertFalse(new Intent().putExtra("image", info).hasFileDescriptors());
		// An info with a path is not equal to one without.
		assertFalse(info.equals(new ImageFileInfo()));
	}

	@Test
	public void unhidePhoto() throws Exception {
		File red = photo("red.png", Color.RED);
		File blue = photo("blue.png", Color.BLUE);
		byte[] redBytes = Files.readAllBytes(red.toPath());
		openHome();
		hide(red, blue);
		click(R.id.tab_hidden_photos);
		click(R.id.photos_btn);
		assertFalse(red.exists());

		// A hidden photo's box starts checked (locked); clearing it picks it for unhiding.
		toggle(encryptedPathOf(red));
		click(R.id.selectBtn);
		assertArrayEquals(redBytes, Files.readAllBytes(red.toPath()));
		assertEquals(1, hidden().size());
		// Only the red photo is unhidden; blue keeps its row.
		assertEquals(blue.getPath(), hidden().get(0).getPath());
		assertEquals(1, grid().getChildCount());
	}

	private String encryptedPathOf(File photo) {
		for (ImagePathBean bean : hidden()) {
			// Matches on the original path and returns its encrypted path.
			if (bean.getPath().equals(photo.getPath())) return bean.getEncryptedPath();
		}
		throw new AssertionError("not hidden: " + photo);
	}

	@Test
	public void hideVideoAndUnhideIt() throws Exception {
		File video = new File(Environment.getExternalStorageDirectory(), "DCIM/clip.mp4");
		video.getParentFile().mkdirs();
		byte[] bytes = "a small video".getBytes();
		Files.write(video.toPath(), bytes);
		insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
		openHome();
		click(R.id.videos_btn);
		assertEquals(1, grid().getChildCount());
		grid().getChildAt(0).findViewById(R.id.itemCheckBox).performClick();
		click(R.id.selectBtn);
		// The ticked video leaves the list once select is pressed, before the service has moved
		// it.
		assertEquals(0, grid().getChildCount());
		runMoveVideosService();
		assertFalse(video.exists());
		File moved = new File(AppUtils.getVideosDirectoryPath(app, false), "clip.mp4");
		assertArrayEquals(bytes, Files.readAllBytes(moved.toPath()));
		click(R.id.photos_btn);
		click(R.id.videos_btn);
		// Switching tabs reloads the videos list, and the moved video is no longer in it.
		assertEquals(0, grid().getChildCount());

		// The guest's unlock takes it off the phone, the master's puts it back in its folder: it stays hidden.
		TestSupport.unlock(R.id.two_btn);
		runMoveVideosService();
		TestSupport.unlock(R.id.one_btn);
		runMoveVideosService();
		// After the master's unlock the video is back at its original path with its bytes.
		assertArrayEquals(bytes, Files.readAllBytes(video.toPath()));

		// Back in the gallery, so the hidden tab has none; its video button takes it into the app, back, and in again.
		click(R.id.tab_hidden_photos);
		click(R.id.videos_btn);
		assertEquals(home.getString(R.string.no_hidden_video), ((TextView) home.findViewById(R.id.noResultTextview)).getText().toString());
		// Presses alternate: i = 0 takes the video in, i = 1 puts it back, i = 2 takes it in
		// again. exists() is therefore true only when i is odd.
		for (int i = 0; i < 3; i++) {
			home.findViewById(R.id.videos_btn).performClick();
			runMoveVideosService();
			idle();
			assertEquals(i % 2 == 1, video.exists());
		}
		assertEquals(1, grid().getChildCount());
		grid().getChildAt(0).findViewById(R.id.itemCheckBox).performClick();
		click(R.id.selectBtn);
		runMoveVideosService();
		assertArrayEquals(bytes, Files.readAllBytes(video.toPath()));
		// Unhiding moves the file back, so no copy is left in the app's folder.
		assertFalse(moved.exists());
		assertTrue(DatabaseHelper.getInstance(app).getHiddenVideoBeanList().isEmpty());
		click(R.id.tab_hidden_photos);
		click(R.id.videos_btn);
		assertEquals(home.getString(R.string.show_video_in_gallery), ((TextView) home.findViewById(R.id.noResultTextview)).getText().toString());
		insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video); // the phone's scanner, on the scan broadcast
		click(R.id.tab_photos);
		click(R.id.videos_btn);
		assertEquals(1, grid().getChildCount());
	}

	private void runMoveVideosService() {
		Intent intent;
		do {
			// Skips other started services. A null intent, meaning none is left, makes the loop
			// throw.
			intent = shadowOf(app).getNextStartedService();
		} while (!MoveVideosService.class.getName().equals(intent.getComponent().getClassName()));
		// Runs the service's intent handling on the test thread, so its file moves are done on
		// return.
		Robolectric.buildIntentService(MoveVideosService.class, intent).handleIntent();
	}

	@Test
	public void emptyVideoAndHiddenTabsShowNoPhotos() throws Exception {
		photo("red.png", Color.RED);
		openHome();
		click(R.id.videos_btn);
		assertEquals(0, grid().getChildCount());
		assertEquals(home.getString(R.string.no_videos_Found), ((TextView) home.findViewById(R.id.noResultTextview)).getText().toString());
		click(R.id.tab_hidden_photos);
		// Select on an empty hidden tab only shows the no-hidden-photo message.
		click(R.id.selectBtn);
		assertEquals(home.getString(R.string.no_hidden_photo), ((TextView) home.findViewById(R.id.noResultTextview)).getText().toString());
	}

	@Test
	public void hideWithNothingSelectedOnlyTellsSo() throws Exception {
		File red = photo("red.png", Color.RED);
		openHome();
		click(R.id.selectBtn);
		// Nothing is hidden and the photo stays in the grid.
		assertEquals("Please select at least one image", ShadowToast.getTextOfLatestToast());
		assertTrue(red.exists());
		assertTrue(hidden().isEmpty());
		assertEquals(1, grid().getChildCount());
	}
}
