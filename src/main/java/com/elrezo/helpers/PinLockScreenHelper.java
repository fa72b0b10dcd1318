package com.elrezo.helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Builds the labels for a phone-style PIN pad. Text sizes are worked out once for the screen and
 * reused for every key.
 */
public class PinLockScreenHelper {

	private Context context;
	/**
	 * Sizes are in dip, because every AbsoluteSizeSpan below passes true. All three at zero means
	 * they have not been computed yet.
	 */
	private int numberTextSize=0,alphabetsTextSize=0,okTextSize=0;
	public PinLockScreenHelper(Context context)
	{
		this.context=context;
		findScreenSize();
	}
	
	
/**
 * Key codes: 0 to 9 are digits, 10 is "OK", 11 is "*", 12 is "#", and 13 is "0" with "+" under it.
 * Any other value returns null. The digit gets numberTextSize. The letters after the "\n" get
 * alphabetsTextSize.
 */
public SpannableString getSpannableStringforPinLock(int number)
{
	SpannableString spannableString=null;
	// Re-measures only while all three sizes are zero. Once findScreenSize has run, the final
	// subtraction makes the digit and OK sizes nonzero, so this does not run again.
	if(numberTextSize==0&&alphabetsTextSize==0&&okTextSize==0) findScreenSize();
	
	switch (number) {
	case 0:
		 spannableString = new SpannableString("0");
		 spannableString.setSpan(new AbsoluteSizeSpan(numberTextSize, true), 0, 1,
				    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		break;
	case 1:
		 spannableString = new SpannableString("1");
		 spannableString.setSpan(new AbsoluteSizeSpan(numberTextSize, true), 0, 1,
				    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		break;
		
	case 2:
		 // Span ends are exclusive. The letters start at index 2 because index 1 is the newline,
		 // so "7\nPQRS" spans 2 to 6.
		 spannableString = new SpannableString("2\nABC");
		 spannableString.setSpan(new AbsoluteSizeSpan(numberTextSize, true), 0, 1,
			    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		 spannableString.setSpan(new AbsoluteSizeSpan(alphabetsTextSize, true), 2, 5,
				    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		break;
	case 3:
		 spannableString = new SpannableString("3\nDEF");
		 spannableString.setSpan(new AbsoluteSizeSpan(numberTextSize, true), 0, 1,
				    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		 spannableString.setSpan(new AbsoluteSizeSpan(alphabetsTextSize, true), 2, 5,
				    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		break;
	case 4:
		 spannableString = new SpannableString("4\nGHI");
		 spannableString.setSpan(new AbsoluteSizeSpan(numberTextSize, true), 0, 1,
				    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		 spannableString.setSpan(new AbsoluteSizeSpan(alphabetsTextSize, true), 2, 5,
				    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		break;
	case 5:
		 spannableString = new SpannableString("5\nJKL");
		 spannableString.setSpan(new AbsoluteSizeSpan(numberTextSize, true), 0, 1,
				    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		 spannableString.setSpan(new AbsoluteSizeSpan(alphabetsTextSize, true), 2, 5,
				    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		break;
	case 6:
		 spannableString = new SpannableString("6\nMNO");
		 spannableString.setSpan(new AbsoluteSizeSpan(numberTextSize, true), 0, 1,
				    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		 spannableString.setSpan(new AbsoluteSizeSpan(alphabetsTextSize, true), 2, 5,
				    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		break;
	case 7:
		 spannableString = new SpannableString("7\nPQRS");
		 spannableString.setSpan(new AbsoluteSizeSpan(numberTextSize, true), 0, 1,
				    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		 spannableString.setSpan(new AbsoluteSizeSpan(alphabetsTextSize, true), 2, 6,
				    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		break;
	case 8:
		 spannableString = new SpannableString("8\nTUV");
		 spannableString.setSpan(new AbsoluteSizeSpan(numberTextSize, true), 0, 1,
				    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		 spannableString.setSpan(new AbsoluteSizeSpan(alphabetsTextSize, true), 2, 5,
				    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		break;
	case 9:
		 spannableString = new SpannableString("9\nWXYZ");
		 spannableString.setSpan(new AbsoluteSizeSpan(numberTextSize, true), 0, 1,
				    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		 spannableString.setSpan(new AbsoluteSizeSpan(alphabetsTextSize, true), 2, 6,
				    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		break;
	case 10:
		 spannableString = new SpannableString("OK");
		 spannableString.setSpan(new AbsoluteSizeSpan(okTextSize, true), 0, 2,
				    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		break;
	case 11:
		 spannableString = new SpannableString("*");
		 spannableString.setSpan(new AbsoluteSizeSpan(numberTextSize, true), 0, 1,
				    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		break;
	case 12:
		 spannableString = new SpannableString("#");
		 spannableString.setSpan(new AbsoluteSizeSpan(numberTextSize, true), 0, 1,
				    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		break;
	case 13:
		 spannableString = new SpannableString("0\n+");
		 spannableString.setSpan(new AbsoluteSizeSpan(numberTextSize, true), 0, 1,
				    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		  spannableString.setSpan(new AbsoluteSizeSpan(alphabetsTextSize, true), 2, 3,
				    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		break;
	default:
		break;
	}
	return spannableString;
}


/**
 * Picks sizes from the screen size bucket. Only normal screens are split further by pixel width.
 */
private void findScreenSize() {
	DisplayMetrics dm = new DisplayMetrics();
	WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	wm.getDefaultDisplay().getMetrics(dm);
	int screenWidth = dm.widthPixels;
	
	if((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_SMALL){
		numberTextSize=25;
		alphabetsTextSize=7;
		okTextSize=20;
	}
	else if((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_NORMAL){
		if(screenWidth<480){ //width under 480
			numberTextSize=27;
			alphabetsTextSize=10;
			okTextSize=23;
		}
		else if(screenWidth>=480&&screenWidth<800&&screenWidth!=720){	//width 480 to 799, except 720
			numberTextSize=28;
			alphabetsTextSize=11;
			okTextSize=24;
		}
		else if(screenWidth<1080){	//width 720, or 800 to 1079
			numberTextSize=30;
			alphabetsTextSize=12;
			okTextSize=25;
		}
		else if(screenWidth>=1080){		//width 1080 or more
			numberTextSize=38;
			alphabetsTextSize=16;
			okTextSize=35;
		}
	}
	else if((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_LARGE){
		numberTextSize=35;
		alphabetsTextSize=14;
		okTextSize=27;
	}
	else{
		numberTextSize=45;
		alphabetsTextSize=18;
		okTextSize=30;
	}
	
	// Runs after every branch, so the table values are 5 above the drawn digit size and 3 above
	// the drawn OK size. For example, a 720 px normal screen draws digits at 25, letters at 12 and
	// OK at 22.
	numberTextSize=numberTextSize-5;
	okTextSize=okTextSize-3;
	
}

}
