/*
 * Shows the items the app keeps hidden in one grid that switches between photos and videos, and
 * unhides the ones the user selects. The select button's tag, "Image" or "Video", records which
 * list the grid holds. Tapping the tab that is already active toggles whether all hidden items are
 * hidden from or shown in the device gallery, using flags in MySharedPrefrences, background tasks
 * and MoveVideosService. Photos come from DatabaseHelper's image path list, and videos from the
 * files in the app's video directory paired with the database's hidden video list. onCreateView
 * must run initializeVariables before any other method, because every view and helper field starts
 * null.
 */
package com.elrezo.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bgi.magiccode.R;
import com.elrezo.ShowEnlargedImageActivity;
import com.elrezo.adapter.HiddenImagesAdapter;
import com.elrezo.adapter.HiddenVideosAdapter;
import com.elrezo.asynctask.DecryptionTask;
import com.elrezo.asynctask.HideImagesFromGalleryByDeletingTask;
import com.elrezo.asynctask.HideVideoFrommGalleryByRenamingVideoToDataAsyncTask;
import com.elrezo.asynctask.RenameVideoToMp4AsyncTask;
import com.elrezo.bean.HiddenVideoBean;
import com.elrezo.bean.ImagePathBean;
import com.elrezo.databasehelper.DatabaseHelper;
import com.elrezo.services.MoveVideosService;
import com.elrezo.sharedprefrences.MySharedPrefrences;
import com.elrezo.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShowHiddenPhotosFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * At most one of the two adapters is non-null after a tab loads: setPhotos clears the video
	 * adapter and setVideos clears the image adapter.
	 */
	private HiddenImagesAdapter hiddenImagesAdapter;
	private GridView imageVideoGridView;
	private Button selectBtn;
	private TextView noResultTextview;
	/**
	 * Set only in onItemClick, to the path of the last tapped thumbnail.
	 */
	private String imagePath;
	private MySharedPrefrences mySharedPrefrences;
	private DatabaseHelper databaseHelper;
	private ImageButton video_btn,photos_btn;
	private View view;
	private HiddenVideosAdapter hiddenVideosAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Kept in a field so initializeVariables and setVideos can look up child views through it.
		view=inflater.inflate(R.layout.photo_grid_fragment, container, false);
		initializeVariables();
		setUpAllViews();
		setPhotosButtonBackground();
		setPhotosImageResource();
		setVideoImageResource();
		selectBtn.setTag("Image");
		// Photos are the default tab. When the database holds no images, only a toast appears, and
		// the grid keeps no adapter.
		List<ImagePathBean> imagePathBeanList=databaseHelper.getImagePathBeanList();
		if(imagePathBeanList.size() > 0){
			setPhotos();
		}else{
			Toast.makeText(getActivity(), R.string.no_image_to_show, Toast.LENGTH_SHORT).show();
		}
		// Delegates to AppUtils with the host activity.
		hideKeyboard();
		return view;
	}
	
	private void initializeVariables()
	{
		// Both the database helper and the preferences come from getInstance, so other code
		// calling getInstance gets the same objects.
		databaseHelper  = DatabaseHelper.getInstance(getActivity());
		selectBtn=(Button)view.findViewById(R.id.selectBtn);
		imageVideoGridView=(GridView) view.findViewById(R.id.PhoneImageGrid);
		noResultTextview=(TextView) view.findViewById(R.id.noResultTextview);
		mySharedPrefrences=MySharedPrefrences.getInstance(getActivity());
		photos_btn=(ImageButton)view.findViewById(R.id.photos_btn);
		video_btn=(ImageButton)view.findViewById(R.id.videos_btn);
	}
	
	private void setUpAllViews()
	{
		photos_btn.setOnClickListener(this);
		video_btn.setOnClickListener(this);
		selectBtn.setText(R.string.UnHide);
		selectBtn.setOnClickListener(this);
		selectBtn.setTag("Image");
	}
	
	@Override
	public void onClick(View v) 
	{
		// When a tab's tag already matches, a tap toggles gallery visibility; otherwise it only
		// loads that tab. For example, if the tag is "Image" and videos_btn is tapped, setVideos
		// fills the grid and the tag becomes "Video". A second tap on videos_btn then hides or
		// unhides all videos.
		switch (v.getId()) {
		case R.id.photos_btn:
			setPhotosButtonBackground();
			if(selectBtn.getTag().equals("Image")){
				if(mySharedPrefrences.isPhotosHiddenFromGallery()){
					startUnhidingOfImagesFromApp();
				}else{
					startHidingOfImagesFromApp();
				}
			}else{
				setPhotos();
			}
			// The tag is set after the check, so the first tap on a tab only switches the grid.
			selectBtn.setTag("Image");
			break;
		case R.id.videos_btn:
			setvideosButtonBackground();
			if(selectBtn.getTag().equals("Video")){
				if(mySharedPrefrences.isVideosHiddenFromGallery()){
					startUnhidingOfVideosFromApp();
				}else{
					startHidingOfVideosFromApp();
				}
			}else{
				setVideos();
			}
			selectBtn.setTag("Video");
			break;
		case R.id.selectBtn:
			// The tag comes from the last tab handled. The button's text is always UnHide.
			if(v.getTag().toString().equalsIgnoreCase("Image")){
				unHideOperationForImage();
				// Read from the current adapter, if photos were ever shown, before setPhotos replaces
				// it with a new one, and applied to the new one.
				int selection=hiddenImagesAdapter != null ? hiddenImagesAdapter.getScrollPositon() : 0;
				setPhotos();
				imageVideoGridView.setSelection(selection);
			} else if (v.getTag().toString().equalsIgnoreCase("Video")) {
				unHideOperationForVideo();
			}
		default :
			break;
		}
	}

	private void setvideosButtonBackground() {
		video_btn.setBackgroundResource(R.drawable.photo_btn_selected);
		photos_btn.setBackgroundResource(R.drawable.photo_btn_normal_right);
		
		
	}

	private void setPhotosButtonBackground() {
		photos_btn.setBackgroundResource(R.drawable.photo_btn_selected);
		video_btn.setBackgroundResource(R.drawable.photo_btn_normal);
		
	}
	private void setPhotosImageResource() {
		// The icon mirrors the gallery flag, so it must be refreshed whenever that flag may have
		// changed.
		if(mySharedPrefrences.isPhotosHiddenFromGallery()){
			photos_btn.setImageResource(R.drawable.photo_hide);	
		}else{
			photos_btn.setImageResource(R.drawable.photo);
		}
	}
	
	private void setVideoImageResource() {
		if(mySharedPrefrences.isVideosHiddenFromGallery()){
			video_btn.setImageResource(R.drawable.video_hide);
		}else{
			video_btn.setImageResource(R.drawable.video);
		}
	}
	
	/**
	 * Clears every hidden video from the grid when videos are shown. It then starts
	 * MoveVideosService with is_hiding false and is_moving true, and runs
	 * RenameVideoToMp4AsyncTask over the same list. With no hidden videos, it only resets the flag
	 * to false and shows a toast.
	 */
	private void startUnhidingOfVideosFromApp() {
		List<HiddenVideoBean> hiddenVideoBeanList=databaseHelper.getHiddenVideoBeanList();
		if(hiddenVideoBeanList.size() > 0){
			if(hiddenVideosAdapter != null)
			{
				// This copy is separate from the one placed in the intent below.
				ArrayList<HiddenVideoBean> videosList=new ArrayList<HiddenVideoBean>(hiddenVideoBeanList);
				hiddenVideosAdapter.removeVideos(videosList);
			}
			Intent intent=new Intent(getActivity(),MoveVideosService.class);
			// putParcelableArrayListExtra needs an ArrayList, while the database returns a List.
			ArrayList<HiddenVideoBean> list=new ArrayList<HiddenVideoBean>(hiddenVideoBeanList);
			intent.putParcelableArrayListExtra("videos_list", list);
			intent.putExtra("is_hiding", false);
			intent.putExtra("is_moving", true);
			getActivity().startService(intent);
			new RenameVideoToMp4AsyncTask(getActivity(), ShowHiddenPhotosFragment.this, hiddenVideoBeanList).execute("");
		}else{
			mySharedPrefrences.setIsVideosHiddenFromGallery(false);
			Toast.makeText(getActivity(), R.string.no_video_to_show, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The reverse of unhiding: the rename task starts first, then the service with is_hiding true.
	 */
	private void startHidingOfVideosFromApp() {
		List<HiddenVideoBean> hiddenVideoBeanList=databaseHelper.getHiddenVideoBeanList();
		if(hiddenVideoBeanList.size() > 0){
			new HideVideoFrommGalleryByRenamingVideoToDataAsyncTask(getActivity(), ShowHiddenPhotosFragment.this, hiddenVideoBeanList).execute("");
			Intent intent=new Intent(getActivity(),MoveVideosService.class);
			ArrayList<HiddenVideoBean> list=new ArrayList<HiddenVideoBean>(hiddenVideoBeanList);
			intent.putParcelableArrayListExtra("videos_list", list);
			intent.putExtra("is_hiding", true);
			intent.putExtra("is_moving", true);
			getActivity().startService(intent);
		}else{
			// With nothing to hide, the flag is still set to true, so the next tap on the active
			// tab tries to unhide.
			mySharedPrefrences.setIsVideosHiddenFromGallery(true);
			Toast.makeText(getActivity(), R.string.no_video_to_hide, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void startHidingOfImagesFromApp() {
		List<ImagePathBean> imagePathBeansList=databaseHelper.getImagePathBeanList();
		if(imagePathBeansList.size() > 0){
			// The task is given this fragment along with every stored image bean.
			new HideImagesFromGalleryByDeletingTask(getActivity(), imagePathBeansList, ShowHiddenPhotosFragment.this).execute("");
		}else{
			mySharedPrefrences.setIsPhotosHiddenFromGallery(true);
			Toast.makeText(getActivity(), R.string.no_image_to_hide, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void startUnhidingOfImagesFromApp(){
		List<ImagePathBean> pathBeanList=databaseHelper.getImagePathBeanList();
		if(pathBeanList.size() > 0){
			// The task is given the "NO" argument and every stored image bean.
			new DecryptionTask(getActivity(), "NO", ShowHiddenPhotosFragment.this, pathBeanList).execute("");
		}else{
			mySharedPrefrences.setIsPhotosHiddenFromGallery(false);
			Toast.makeText(getActivity(), R.string.no_image_to_show, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Only runs while the photo adapter exists. With no selection, it shows a toast and changes
	 * nothing. Otherwise it removes the selected beans from the grid, deletes their database rows
	 * by path, and runs DecryptionTask on them.
	 */
	private void unHideOperationForImage(){
		if(hiddenImagesAdapter != null)
		{
			List<String> pathList = new ArrayList<String>();
			List<ImagePathBean> list = hiddenImagesAdapter.getSelectedPathList();
			int N=list.size();
			ImagePathBean imagePathBean;
			for (int i = 0; i < N ; i++)
			{
				imagePathBean=list.get(i);
				pathList.add(imagePathBean.getPath());
			}		
			if(pathList.size() == 0)	//This means that no photos is selected by the user
			{
				Toast.makeText(getActivity(), "Please select at least one image", Toast.LENGTH_SHORT).show();
				return;
			}
			// The database rows are deleted here, before onClick calls setPhotos. That reload
			// rereads getImagePathBeanList, so the unhidden images do not come back.
			hiddenImagesAdapter.removeAndUpdate(list);
			deleteFromFile(pathList, false);
			deleteFromDb(pathList, false) ;
			new DecryptionTask(getActivity(), "NO", ShowHiddenPhotosFragment.this, list).execute();
		}
	}
	
	/**
	 * Only sends the selected videos to MoveVideosService with is_hiding false and no is_moving
	 * extra. A null or empty selection shows a long toast and does nothing else.
	 */
	private void unHideOperationForVideo()
	{	
		if(hiddenVideosAdapter != null){
			ArrayList<HiddenVideoBean> selectedVideos = hiddenVideosAdapter.getSelectedVideos();
			if(selectedVideos == null || selectedVideos.isEmpty()){
				Toast.makeText(getActivity(), "Please select at least one video to unhide", Toast.LENGTH_LONG).show();
				return;
			}
			hiddenVideosAdapter.removeVideos(selectedVideos);
			Intent moveVideosService = new Intent(getActivity(), MoveVideosService.class);
			moveVideosService.putParcelableArrayListExtra("videos_list", selectedVideos);
			moveVideosService.putExtra("is_hiding", false);
			getActivity().startService(moveVideosService);
		}
		
	}
	
	/**
	 * Rebuilds the photo grid while keeping its scroll position. Because setPhotos replaces the
	 * adapter, notifyDataSetChanged applies to the new one. Does nothing while the photo adapter
	 * is null, for example on the video tab.
	 */
	public void notifyList(){
		if(hiddenImagesAdapter != null){
			int selection=hiddenImagesAdapter.getScrollPositon();
			setPhotos();
			imageVideoGridView.setSelection(selection);
			hiddenImagesAdapter.notifyDataSetChanged();
		}
	}

	private void deleteFromDb(List<String> pathList, boolean isVideo) {
			// Removes the database rows whose paths are in the list.
			databaseHelper.deleteImagePathOfUnhiddenBeans(pathList);
			
	}

	private void deleteFromFile(List<String> pathList, boolean isVideo) {
		List<ImagePathBean> imagePathBeansList=new ArrayList<ImagePathBean>();
		imagePathBeansList.addAll(databaseHelper.fetchImagePathBeanThroughPath(pathList));
	}
	
	/**
	 * Queries MediaStore for images whose DATA column is in the stored path list, sorted by
	 * DATE_TAKEN, and sets the empty-state views from the row count. A null cursor shows the SD
	 * card toast. Any exception is caught and printed.
	 */
	public void _setPhotos() {
		
		setPhotosImageResource();
		String[] projection = { MediaStore.Images.Media._ID,MediaStore.Images.Media.DATA };
		Cursor imagecursor;
		String dbValues = getDB();
		try {
			if (dbValues != null) {
				// With stored paths /a/b.jpg and /c/it's.jpg, the selection becomes _data IN  (
				// '/a/b.jpg','/c/it''s.jpg' ) .
				String selection = MediaStore.Images.Media.DATA + " IN " + dbValues;
				imagecursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,selection, null, MediaStore.Images.Media.DATE_TAKEN);
			} else {
				// SQLite accepts an empty IN list and matches no rows, so the count is 0 and the
				// empty state shows.
				String selection =  MediaStore.Images.Media.DATA + " IN " + "( )";
				imagecursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, null , MediaStore.Images.Media.DATE_TAKEN);
			}
			
			if (imagecursor != null) {
				if(imagecursor.getCount() == 0) {
					noResultTextview.setVisibility(View.VISIBLE);
					if(mySharedPrefrences.isPhotosHiddenFromGallery()){
						noResultTextview.setText(R.string.show_photo_in_gallery);
					}else{
						noResultTextview.setText(R.string.no_hidden_photo);
					}
					selectBtn.setVisibility(View.GONE);
				} else {
					noResultTextview.setVisibility(View.GONE);
					selectBtn.setVisibility(View.VISIBLE);
					imageVideoGridView.setOnItemClickListener(this);
				}
			} else {
				Toast.makeText(getActivity(), R.string.sd_card_not_available, Toast.LENGTH_SHORT).show();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// The preference flag is set before the enlarged view is launched.
		MySharedPrefrences.getInstance(getActivity()).setIsEnlargeActivityOpen(true);
		View thumb_imageview=view.findViewById(R.id.thumbImage);
		// The thumbnail's tag is read as the image path. The checkbox state goes along, so the
		// enlarged view starts with the same checked state. The request code is 200.
		imagePath=thumb_imageview.getTag().toString();
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.itemCheckBox);
		Intent intent=new Intent(getActivity(),ShowEnlargedImageActivity.class);
		intent.putExtra("imagePath",imagePath);
		intent.putExtra("checked", checkBox.isChecked());
		intent.putExtra("is_encrypted_path", true);
		startActivityForResult(intent, 200);
	}
	
	/**
	 * Rebuilds the photo grid from the database on every call with a new adapter, so earlier
	 * selections are not carried over. The grid's adapter is cleared first, so a video adapter
	 * never stays attached. On a null or empty list, the empty text depends on the gallery flag
	 * and the select button is hidden.
	 */
	public void setPhotos() {
		
		this.setPhotosImageResource();
		hiddenVideosAdapter = null;
		imageVideoGridView.setAdapter(null);
		List<ImagePathBean> list=databaseHelper.getImagePathBeanList();
		if(list != null && !list.isEmpty())
		{
			noResultTextview.setVisibility(View.GONE);
			selectBtn.setVisibility(View.VISIBLE);
			hiddenImagesAdapter = new HiddenImagesAdapter(getActivity(), list);
			imageVideoGridView.setAdapter(hiddenImagesAdapter);
			imageVideoGridView.setOnItemClickListener(this);
		}
		else
		{
			noResultTextview.setVisibility(View.VISIBLE);
			if(mySharedPrefrences.isPhotosHiddenFromGallery()){
				noResultTextview.setText(R.string.show_photo_in_gallery);
			}else{
				noResultTextview.setText(R.string.no_hidden_photo);
			}
			selectBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds the video grid from the files actually in the video directory, passing the database's
	 * hidden video list to the adapter alongside their paths.
	 */
	public void setVideos()
	{
		setVideoImageResource();
		hiddenImagesAdapter = null;
		// This is the same button as selectBtn, found again through the root view.
		view.findViewById(R.id.selectBtn).setTag("Video");
		DatabaseHelper helper  = DatabaseHelper.getInstance(getActivity().getApplicationContext());
		List<HiddenVideoBean> hiddenVideoList = helper.getHiddenVideoBeanList();
		String directoryPath = AppUtils.getVideosDirectoryPath(getActivity(), false);
		File[] files = new File(directoryPath).listFiles();
		// listFiles returns null when the path is missing or not a directory, so that case takes
		// the empty-state path too.
		if(files == null || files.length == 0){
			noResultTextview.setVisibility(View.VISIBLE);
			selectBtn.setVisibility(View.GONE);
			if(mySharedPrefrences.isVideosHiddenFromGallery()){
				noResultTextview.setText(R.string.show_video_in_gallery);
			}else{
				noResultTextview.setText(R.string.no_hidden_video);
			}
			imageVideoGridView.setAdapter(null);
			return;
		}
		noResultTextview.setVisibility(View.GONE);
		selectBtn.setVisibility(View.VISIBLE);
		ArrayList<String> hiddenVideoPaths = new ArrayList<String>();
		for (int i = 0; i < files.length; i++) {
			hiddenVideoPaths.add(files[i].getAbsolutePath());
		}
		hiddenVideosAdapter = new HiddenVideosAdapter(getActivity(), hiddenVideoPaths, hiddenVideoList);
		imageVideoGridView.setAdapter(hiddenVideosAdapter);
	}
	
	
	private void hideKeyboard()
	{
		AppUtils.hideKeyboard(getActivity());	
	}

	/**
	 * Builds a parenthesised SQL list of quoted paths, doubling any single quote inside a path.
	 * Returns null when the database has none. For example, two paths a and b give " ( 'a','b' )
	 * ".
	 */
	private String getDB(){
		List<ImagePathBean> dblist=databaseHelper.getImagePathBeanList();
		String data="";
		if(dblist !=null && dblist.size()>0){        			
			for(ImagePathBean imagePathBean:dblist){
				data += "'" + imagePathBean.getPath().replace("'","''") + "',";
			}        			
			// The list is non-empty here, so the string always ends with the trailing comma added
			// by the loop.
			if(',' == data.charAt(data.length()-1)) {
				data = data.substring(0, data.length()-1);
			}
			data = " ( "+data+ " ) ";
		}else{
			return null;
		}
		return data;
	}
	
	/**
	 * Returns a full selection on the video DATA column. Two paths x and y give _data IN
	 * ('x','y'), and an empty list gives _data IN (), which matches nothing.
	 */
	private String getVideoDb() {
		List<HiddenVideoBean> dblist=databaseHelper.getHiddenVideoBeanList();
		String query = MediaStore.Video.Media.DATA + " IN ";
		String data="(";
		if(dblist !=null && dblist.size()>0) {
			for(HiddenVideoBean hiddenVideoBean:dblist){
				data += "'" + hiddenVideoBean.getPath().replace("'","''") + "',";
			}        			
			if(',' == data.charAt(data.length()-1)) {
				data = data.substring(0, data.length()-1);
			}
			data = data + ")";
			query = query + data;
		} else {
			data = data + ")";
			query = query + data;
		}
		return query;
	}

	/**
	 * Applies one path's checked state to the photo adapter and redraws it. Does nothing while the
	 * photo adapter is null.
	 */
	public void setPhotosUpdatedStatus(String imagePath, boolean checkedStatus) 
	{
		if(hiddenImagesAdapter != null){
			hiddenImagesAdapter.updatePathList(imagePath, checkedStatus);
			hiddenImagesAdapter.notifyDataSetChanged();
		}
		
	}
	
	
}
