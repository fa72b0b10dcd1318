/*
 * Shows one image full screen from the path in the "imagePath" extra. When "is_encrypted_path" is
 * true the image comes from EncryptionDecryptionHelper; otherwise the file is decoded with
 * downsampling so it fits the screen. A lock checkbox starts from the "checked" extra, and user
 * clicks keep checkedStatus in step with it. On Back, it clears the enlarge-open flag in
 * MySharedPrefrences and returns RESULT_OK with the path, checkbox state, and the image id, name
 * and description copied from the launching intent. The activity also finishes itself whenever it
 * is paused.
 */
package com.elrezo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bgi.magiccode.R;
import com.elrezo.helpers.EncryptionDecryptionHelper;
import com.elrezo.sharedprefrences.MySharedPrefrences;

public class ShowEnlargedImageActivity extends Activity{
	private ImageView enlarged_ImageView;
	private String imagePath;
	private CheckBox lock_checkbox;
	private boolean checkedStatus;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_enlarged_image);
		
		// getExtras() must be non-null, so the launching intent has to carry extras.
		imagePath=getIntent().getExtras().getString("imagePath");
		checkedStatus=getIntent().getExtras().getBoolean("checked");
		
		initializeVariables();
		setUpAllViews();
		hideKeyboard();
		setImage();
		
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		finish();
	}
	
	/**
	 * Method To Initialize All Required views
	 */
	private void initializeVariables(){
		enlarged_ImageView = (ImageView) findViewById(R.id.enlarged_imageview);
		
		lock_checkbox = (CheckBox)findViewById(R.id.lock_checkbox);
		lock_checkbox.setChecked(checkedStatus);
	}
	
	
	/**
	 * Method To Perform UI And Other Initializations Of the Page
	 */
	private void setUpAllViews() {
		lock_checkbox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only user clicks change checkedStatus; onBackPressed sends it back under the key
				// "CheckedStatus".
				checkedStatus=lock_checkbox.isChecked();
				
			}
		});
		
	}

	private void setImage() {
		// If the extra is missing, the path is treated as a plain file.
		boolean isEncrypted = getIntent().getBooleanExtra("is_encrypted_path", false);

		if(isEncrypted) {
			enlarged_ImageView.setImageBitmap(EncryptionDecryptionHelper.decryptAndGet(imagePath, -1));
		} else {
			enlarged_ImageView.setImageBitmap(getResizedImage());
		}
	}
	
	/**
	 * Any exception is swallowed, for example when getCurrentFocus returns null because no view
	 * has focus.
	 */
	private void hideKeyboard() {
		InputMethodManager inputManager=null;
		if(inputManager==null)	
			inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		try {
				if (inputManager.isActive()) 
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 
			                   InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		
		}
	}
	
	
	/**Converts a size in dip to pixels.
	 * @param size size in dip
	 * @return size in pixels
	 */
	private float getPixelFromDip(int size){
		 // Scales by the display density; for example, 30 dip at density 2.0 gives 60 px.
		 return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, getResources().getDisplayMetrics());
	}
	
	private double logb(double a, double b)
	{
	// Change of base, ln a / ln b; for example, log2(8) = 3.
	return Math.log(a) / Math.log(b);
	}
	
	private double log2(double a)
	{
	return logb( a,2);
	}
	
	/**Get Image To Show On Screen After Resizing it.
	 */
	private Bitmap getResizedImage(){
		Bitmap bitmap=null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first pass fills in only outWidth and outHeight, without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);
			int bitWidth = options.outWidth;
			int bitheight = options.outHeight;
			
			DisplayMetrics displaymetrics = new DisplayMetrics();
			
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			
			
			// The target box is the screen minus 30 dip on each axis.
			int width = (int) (displaymetrics.widthPixels-getPixelFromDip(30));
			int height = (int) (displaymetrics.heightPixels-getPixelFromDip(30));
			
			
			
			if (width < bitWidth) {
				
				// Example: bitWidth 3000, width 1020 gives ceil(2.94) = 3. Since 3 & 2 is nonzero,
				// 3 is not a power of two, so it becomes 2^ceil(log2 3) = 4.
				options.inSampleSize = (int) Math.ceil((float)bitWidth/width);
				// round the sample size up to the next power of two
				if((options.inSampleSize &(options.inSampleSize -1)) != 0){
					options.inSampleSize = (int) Math.pow(2, Math.ceil(log2(options.inSampleSize)));
					
				}
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeFile(imagePath, options);
				// Rounding the sample size up can decode narrower than the target, e.g. about 750
				// px against 1020; the bitmap is then scaled up to the exact width, with height
				// scaled by the same ratio.
				if (bitmap.getWidth() < width) {
					int newHeight = (int) (bitmap.getHeight()
							* ((float) width / bitmap.getWidth()));
				
					bitmap = getResizedBitmap(bitmap, width, newHeight);
				}
			} 
			// Runs even after the width branch, decoding the file again with a height-based sample
			// size and replacing any width-fitted bitmap.
			if (height < bitheight) {
				options.inSampleSize = (int) Math.ceil((float)bitheight/height);
				if((options.inSampleSize &(options.inSampleSize -1)) != 0){
					options.inSampleSize = (int) Math.pow(2, Math.ceil(log2(options.inSampleSize)));
					
				}
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeFile(imagePath, options);
				if (bitmap.getHeight() < height) {
					int newWidth = (int) (bitmap.getWidth()
							* ((float) height / bitmap.getHeight()));
				
					bitmap = getResizedBitmap(bitmap, newWidth, height);
				}
			
			}else if (bitmap == null) {
				bitmap=BitmapFactory.decodeFile(imagePath);
			}
			return bitmap;
		} catch (Exception e) {
			// Any decode failure yields null, and setImageBitmap(null) leaves the view empty.
			return null;
		}
	

}

	private Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
		// Passing false turns off filtering. The source bitmap is recycled, so callers must use
		// only the returned one.
		Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm, newWidth, newHeight, false);
		bm.recycle();
		System.gc();
		return resizedBitmap;
	}
	
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		MySharedPrefrences.getInstance(ShowEnlargedImageActivity.this).setIsEnlargeActivityOpen(false);
		Bundle b = new Bundle();
		b.putString("imagePath", imagePath);
		b.putBoolean("CheckedStatus", checkedStatus);
		// The id falls back to -1 when the launching intent did not supply one.
		b.putLong("image_id", getIntent().getLongExtra("image_id", -1));
		b.putString("image_name", getIntent().getStringExtra("image_name"));
		b.putString("image_desc", getIntent().getStringExtra("image_desc"));

		Intent mIntent = new Intent();
		mIntent.putExtras(b);
		// The result is set before finish so that the caller receives it.
		setResult(RESULT_OK, mIntent);
		finish();
	}

}
