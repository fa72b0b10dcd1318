/*
 * Lists gallery images or videos from MediaStore, leaving out any paths that DatabaseHelper
 * already records as hidden, in a single GridView, and hides the items the user selects.
 * photoClicked tracks which tab is active (1 for photos, 0 for videos), and the tag on selectBtn
 * ("Image" or "Video") routes the select click. Selected images are passed to EncryptionTask.
 * Selected videos get a target path in the videos directory and are sent to MoveVideosService with
 * is_hiding set. setPhotos and setVideos each clear the other adapter, and notifyList and
 * setPhotosUpdatedStatus act on the image adapter.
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
import android.widget.TextView;
import android.widget.Toast;

import com.bgi.magiccode.R;
import com.elrezo.ShowEnlargedImageActivity;
import com.elrezo.adapter.CursorImageAdapter;
import com.elrezo.adapter.VideosAdapter;
import com.elrezo.asynctask.EncryptionTask;
import com.elrezo.bean.HiddenVideoBean;
import com.elrezo.bean.ImageFileInfo;
import com.elrezo.bean.ImagePathBean;
import com.elrezo.databasehelper.DatabaseHelper;
import com.elrezo.helpers.VideoHelper;
import com.elrezo.services.MoveVideosService;
import com.elrezo.sharedprefrences.MySharedPrefrences;
import com.elrezo.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoVideosFragment extends Fragment implements View.OnClickListener
{
	/**
	 * Starts at 1 because onCreateView loads photos first; 0 means the videos tab is showing.
	 */
	private int photoClicked = 1;
	/**
	 * The enlarge hint is shown at most once per fragment instance, however often photos are
	 * reloaded.
	 */
	private boolean fullImageToastShown = false;
	private View view;
	private GridView imageGridView;
	private Button select_btn;
	private DatabaseHelper dbHelper;
	private CursorImageAdapter cursorImageAdapter;
	private TextView noMediaTextview;
	private VideosAdapter videosAdapter;
	private VideoHelper videoHandler;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Kept in a field because the later click and reload handlers look up views through it.
		view = inflater.inflate(R.layout.photo_grid_fragment, container, false);
		// Views must be bound before listeners are set and before setPhotos fills the grid.
		initializeVariables();
		setUpAllViews();
		setPhotos();
		AppUtils.hideKeyboard(getActivity());
		return view;
	}

	private void setUpAllViews()
	{
		select_btn.setOnClickListener(this);
		select_btn.setTag("Image");
		view.findViewById(R.id.photos_btn).setOnClickListener(this);
		view.findViewById(R.id.videos_btn).setOnClickListener(this);
	}

	private void initializeVariables()
	{
		imageGridView = (GridView) view.findViewById(R.id.PhoneImageGrid);
		noMediaTextview = (TextView) view.findViewById(R.id.noResultTextview);
		dbHelper = DatabaseHelper.getInstance(getActivity());
		select_btn = (Button) view.findViewById(R.id.selectBtn);
		videoHandler = new VideoHelper(getActivity());
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.photos_btn:
				// Clicking the tab that is already active does nothing, so the data is not queried
				// again.
				if (photoClicked != 1)
				{
					setPhotos();
					view.findViewById(R.id.photos_btn).setBackgroundResource(R.drawable.photo_btn_selected);
					view.findViewById(R.id.videos_btn).setBackgroundResource(R.drawable.photo_btn_normal);
					photoClicked = 1;
				}
			break;
			case R.id.videos_btn:
				if(photoClicked == 1)
				{
					view.findViewById(R.id.photos_btn).setBackgroundResource(R.drawable.photo_btn_normal_right);
					view.findViewById(R.id.videos_btn).setBackgroundResource(R.drawable.photo_btn_selected);
					setVideos();
					photoClicked = 0;
				}
			break;
			case R.id.selectBtn:
				// setPhotos and setVideos overwrite this tag, so it follows the current tab.
				if(v.getTag().toString().equalsIgnoreCase("Image"))
				{
					hideOperationForImage();
				}
				else if (v.getTag().toString().equalsIgnoreCase("Video"))
				{
					hideOperationForVideo();
				}
			break;
			default:
				break;
		}
	}
	private void hideOperationForImage()
	{
		List<ImageFileInfo> selectedPathList = new ArrayList<ImageFileInfo>();
		// The selection is copied into a new list before it is handed to EncryptionTask.
		selectedPathList.addAll(cursorImageAdapter.getSelectedPathList());
		if (selectedPathList.size() == 0)
		{
			Toast.makeText(getActivity(), "Please select at least one image", Toast.LENGTH_LONG).show();
		}
		else
		{
			// The task is given an empty String array as its execute arguments; the fragment,
			// activity and list are passed through its constructor.
			new EncryptionTask(PhotoVideosFragment.this, getActivity(), selectedPathList).execute(new String[0]);
		}
	}
	
	private void hideOperationForVideo()
	{
		saveVideoNameInDb();
	}
	
	
	private void saveVideoNameInDb()
	{
		if(videosAdapter != null)
		{
			ArrayList<HiddenVideoBean> selectedVideos = videosAdapter.getSelectedVideos();
			if( selectedVideos != null && !selectedVideos.isEmpty())
			{
				// The selected videos are taken out of the grid before the move service starts, so
				// they disappear at once.
				videosAdapter.removeVideos(selectedVideos);
				
				String hiddenVideosDirPath = AppUtils.getVideosDirectoryPath(getActivity(), false);
				
				for (int i = 0; i < selectedVideos.size(); i++)
				{
					HiddenVideoBean hiddenVideoBean = selectedVideos.get(i);
					String originalFilePath = hiddenVideoBean.getPath();
					
					String newFileName = new File(originalFilePath).getName();
					// The directory path is concatenated with no separator added: a directory path
					// "/d/" and the name "clip.mp4" give "/d/clip.mp4".
					String renamedFilePath = hiddenVideosDirPath + newFileName;
					hiddenVideoBean.setOrignalExtension(videoHandler.getFileExtension(originalFilePath));
					hiddenVideoBean.setRenamedFilePath(renamedFilePath);
				}
				
				Intent intent = new Intent(getActivity(), MoveVideosService.class);
				intent.putParcelableArrayListExtra("videos_list", selectedVideos);
				// The is_hiding flag is set here; the list overload below starts the same service
				// without it.
				intent.putExtra("is_hiding", true);
				getActivity().startService(intent);
			}
			else
			{
				Toast.makeText(getActivity(), "Please select at least one video",Toast.LENGTH_LONG).show();
			}
		}
	}
	
	
	/**
	 * Builds beans from two parallel lists matched by index. videoIDList must be at least as long
	 * as pathList and hold numeric strings, or Integer.valueOf or get throws.
	 */
	private void saveVideoNameInDb(List<String> pathList,List<String> videoIDList)
	{
		ArrayList<HiddenVideoBean> hiddenVideoBeanList = new ArrayList<HiddenVideoBean>();
		String hiddenVideosDirPath = AppUtils.getVideosDirectoryPath(getActivity(), false);
		
		for (int i = 0; i < pathList.size(); i++)
		{
			String originalFilePath = pathList.get(i);
			String newFileName = new File(originalFilePath).getName();
			String renamedFilePath = hiddenVideosDirPath + newFileName;
			
			// Single quotes are doubled before the path is stored in the bean; for example
			// "it's.mp4" becomes "it''s.mp4". The extension and the renamed path still use the
			// unescaped path.
			String escapedFilePath = originalFilePath.replace("'", "''");
			HiddenVideoBean hiddenVideoBean = new HiddenVideoBean();
			
			hiddenVideoBean.setPath(escapedFilePath);
			hiddenVideoBean.setOrignalExtension(videoHandler.getFileExtension(originalFilePath));
			hiddenVideoBean.setVideoId(Integer.valueOf(videoIDList.get(i)));
			hiddenVideoBean.setRenamedFilePath(renamedFilePath);
			hiddenVideoBeanList.add(hiddenVideoBean);
		}
		
		Intent intent = new Intent(getActivity(), MoveVideosService.class);
		intent.putParcelableArrayListExtra("videos_list", hiddenVideoBeanList);
		getActivity().startService(intent);
	}
	

	public void setVideos()
	{
		// Only one adapter is non-null at a time. notifyList and image selection rely on
		// cursorImageAdapter, which is null while videos are shown; its cursor is closed first.
		if (cursorImageAdapter != null)
			cursorImageAdapter.changeCursor(null);
		// The null image adapter tells notifyList to do nothing while videos are shown.
		cursorImageAdapter = null;
		view.findViewById(R.id.selectBtn).setTag("Video");
		String[] projection = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA };

		Cursor cursor = null;
		try
		{
			// getVideoDb supplies a NOT IN filter so that already-hidden videos are left out. Rows
			// come newest first by DATE_TAKEN.
			cursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, getVideoDb(), null, MediaStore.Video.Media.DATE_TAKEN + " DESC");
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					// Closed early on the empty path; the finally block checks isClosed, so it
					// does not close the cursor twice.
					cursor.close();
					// Drops the photo grid left from before.
					imageGridView.setAdapter(null);
					noMediaTextview.setVisibility(View.VISIBLE);
					noMediaTextview.setText(R.string.no_videos_Found);
					select_btn.setVisibility(View.GONE);
				}
				else
				{
					ArrayList<HiddenVideoBean> hiddenVideoBeanList = new ArrayList<HiddenVideoBean>();
					
					// Every row is copied into a bean, so VideosAdapter holds a list rather than
					// the cursor, and the cursor can be closed in finally.
					while(cursor.moveToNext())
					{
						int videoId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
						String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
						HiddenVideoBean videoBean = new HiddenVideoBean();
						videoBean.setVideoId(videoId);
						videoBean.setPath(path);
						hiddenVideoBeanList.add(videoBean);
					}
					
					videosAdapter = new VideosAdapter(getActivity(), hiddenVideoBeanList);
					imageGridView.setAdapter(videosAdapter);
					select_btn.setVisibility(View.VISIBLE);
					noMediaTextview.setVisibility(View.GONE);
				}
			}
			else
			{
				Toast.makeText(getActivity(), R.string.sd_card_not_available, Toast.LENGTH_SHORT).show();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if( cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}
	}

	private void setPhotos()
	{
		// Dropping the video adapter makes saveVideoNameInDb skip while photos are shown.
		videosAdapter = null;
		view.findViewById(R.id.selectBtn).setTag("Image");
		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DESCRIPTION };
		// Null when nothing is hidden, in which case the query runs with no selection.
		String dbValues = getDB();
		Cursor imagecursor;

		try
		{
			// Exclude images whose paths are already stored in the database
			if (dbValues != null)
			{
				// With two stored paths the selection reads "_data NOT IN  ( '/a.jpg','/b.jpg' )
				// ".
				String selection = MediaStore.Images.Media.DATA + " NOT IN " + dbValues;
				imagecursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
			}
			else
			{
				imagecursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
			}
			if (imagecursor != null)
			{
				// The cursor of the list being replaced is closed.
				if (cursorImageAdapter != null)
					cursorImageAdapter.changeCursor(null);
				// On an empty result the old image adapter's cursor has been released but the
				// field still holds that adapter.
				if (imagecursor.getCount() == 0)
				{
					imagecursor.close();
					// Drops the grid left from before, e.g. the photos just hidden.
					imageGridView.setAdapter(null);
					view.findViewById(R.id.noResultTextview).setVisibility(View.VISIBLE);
					noMediaTextview.setText(R.string.no_photos_Found);
					select_btn.setVisibility(View.GONE);
				}
				else
				{
					// The adapter owns this cursor, so it is not closed here; the next reload
					// releases it through changeCursor(null).
					cursorImageAdapter = new CursorImageAdapter(getActivity(), imagecursor);
					imageGridView.setAdapter(cursorImageAdapter);
					select_btn.setVisibility(View.VISIBLE);
					view.findViewById(R.id.noResultTextview).setVisibility(View.GONE);
					imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id)
						{
							// The enlarge-open flag is set before the tab check, on every item
							// click.
							MySharedPrefrences.getInstance(getActivity()).setIsEnlargeActivityOpen(true);
							if (photoClicked != 0)
							{
								CheckBox checkBox = (CheckBox) view.findViewById(R.id.itemCheckBox);
								// The checkbox tag is cast to ImageFileInfo, so each item view
								// from CursorImageAdapter must carry one there.
								ImageFileInfo imageInfo = (ImageFileInfo) checkBox.getTag();
								Intent intent = new Intent(getActivity(), ShowEnlargedImageActivity.class);
								intent.putExtra("imagePath", imageInfo.imagePath);
								intent.putExtra("checked", checkBox.isChecked());
								intent.putExtra("image_id", imageInfo.imageId);
								intent.putExtra("image_name", imageInfo.imageName);
								intent.putExtra("image_desc", imageInfo.imageDescription);
								// It is launched through the activity, so request code 100 is
								// delivered to the activity's onActivityResult.
								getActivity().startActivityForResult(intent, 100);
							}
						}
					});
					// Show the hint toast only once.
					if (!fullImageToastShown)
					{
						Toast.makeText(getActivity(), R.string.enlarged_image_alert, Toast.LENGTH_SHORT).show();
						fullImageToastShown = true;
					}
				}
			}
			else
			{
				Toast.makeText(getActivity(), R.string.sd_card_not_available, Toast.LENGTH_SHORT).show();

			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void notifyList()
	{
		if (cursorImageAdapter != null)
		{
			// The scroll position is read before setPhotos replaces the adapter, then applied to
			// the reloaded grid.
			int scrollPosition = cursorImageAdapter.getScrollPositon();
			setPhotos();
			imageGridView.setSelection(scrollPosition);
			cursorImageAdapter.notifyDataSetChanged();
		}
	}

	// Builds an SQL list of the image paths stored in the database, or null if there are none
	private String getDB()
	{
		List<ImagePathBean> dblist = dbHelper.getImagePathBeanList();
		String data = "";
		// Null is returned rather than an empty "( )" list, so setPhotos can drop the selection
		// entirely.
		if (dblist == null || dblist.size() <= 0)
		{
			return null;
		}

		for (ImagePathBean imagePathBean : dblist)
		{
			data += "'" + imagePathBean.getPath().replace("'", "''") + "',";
		}

		// Removes the comma left after the last entry: "'/a.jpg','/b.jpg'," becomes
		// "'/a.jpg','/b.jpg'".
		if (',' == data.charAt(data.length() - 1))
		{
			data = data.substring(0, data.length() - 1);
		}

		data = " ( " + data + " ) ";

		return data;
	}
	
	private String getVideoDb()
	{
		List<HiddenVideoBean> dblist = dbHelper.getHiddenVideoBeanList();
		// The Images DATA constant is used as the column name in the video query. It names the
		// same "_data" column, since both come from MediaColumns.
		String data = MediaStore.Images.Media.DATA + " NOT IN ";
		String videoPaths = "(";
		if (dblist != null && dblist.size() > 0)
		{
			for (HiddenVideoBean videoPathBean : dblist)
			{
				videoPaths += "'" + videoPathBean.getPath().replace("'", "''") + "',";
			}
			
			if (',' == videoPaths.charAt(videoPaths.length() - 1))
			{
				videoPaths = videoPaths.substring(0, videoPaths.length() - 1);
			}
		}
		// The parentheses are added even when nothing is hidden, which gives "_data NOT IN ()".
		videoPaths= videoPaths+ ")";
		data = data+videoPaths;
		return data;
	}

	public void setPhotosUpdatedStatus(ImageFileInfo mediaFileInfo, Boolean isChecked)
	{
		// Updates the image adapter's selection for one item, for example after the enlarged view
		// reports a checked state, then redraws the grid.
		cursorImageAdapter.updatePathList(mediaFileInfo, isChecked);
		cursorImageAdapter.notifyDataSetChanged();
	}
}
