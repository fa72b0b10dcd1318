/*
 * Shows a lock-style menu whose layout depends on whether the app has been launched, and hands
 * each pick to the hosting InvisibleHomeActivity by index. Picking pin or pattern first stores
 * that style in MySharedPrefrences and then switches to index 7. Passcode, app lock and security
 * question switch to indexes 6, 11 and 12 without saving anything. On the first passcode setup the
 * other of pin and pattern is greyed out, and the first-passcode flag is cleared so this happens
 * only once.
 */
package com.elrezo.fragments;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bgi.magiccode.R;
import com.elrezo.InvisibleHomeActivity;
import com.elrezo.sharedprefrences.MySharedPrefrences;
import com.elrezo.util.AppUtils;

/*************************************************
 * A Fragment class for choosing Password Styles
 *
 ***************************************************/
public class ChoosePasswordStyleFragment extends Fragment implements OnClickListener {

	private TextView pinLockTextView;
	private TextView patternLockTextView;
	private TextView passcodeTextView;
	private TextView appLockTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = null;
		MySharedPrefrences mySharedPrefrences=MySharedPrefrences.getInstance(getActivity());
		
		// The two layouts need not hold the same views, so onViewCreated wires the app lock and
		// security question entries only when the app lock view is found.
		if(mySharedPrefrences.getIsAppLaunched()){
			rootView = inflater.inflate(R.layout.choose_passwords_style, container,
					false);
		}else{
			rootView = inflater.inflate(R.layout.choose_passwords_style3, container,
					false);
		}
		
		if(!mySharedPrefrences.getIsAppLaunched()){
			mySharedPrefrences.isDefaultDialogShown();
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		pinLockTextView = (TextView) view.findViewById(R.id.pin_lock_textview);
		patternLockTextView = (TextView) view.findViewById(R.id.pattern_lock_textview);
		passcodeTextView = (TextView) view.findViewById(R.id.passcode_Textview);
		appLockTextView=(TextView) view.findViewById(R.id.app_lock_Textview);

		pinLockTextView.setOnClickListener(this);
		patternLockTextView.setOnClickListener(this);
		passcodeTextView.setOnClickListener(this);
		if(appLockTextView!=null){
			appLockTextView.setOnClickListener(this);
			view.findViewById(R.id.security_question_Textview).setOnClickListener(this);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		AppUtils.hideKeyboard(getActivity());
		
		//On the first passcode setup, disable the lock style that was not chosen before
		MySharedPrefrences prefrences=MySharedPrefrences.getInstance(getActivity().getApplicationContext());
		// The flag is cleared before the style is read, so the greying below happens on one
		// activity creation only. A stored style other than "pin" or "pattern" leaves both entries
		// enabled.
		boolean isFirstPassCode=prefrences.isFirstPassCode();
		if(isFirstPassCode){
			prefrences.setIsFirstPassCode(false);
			String passwordStyle=prefrences.getLockPasswordStyle();
			if(passwordStyle.equals("pin")){
				patternLockTextView.setEnabled(false);
				patternLockTextView.setTextColor(Color.GRAY);
			}else if(passwordStyle.equals("pattern")){
				pinLockTextView.setEnabled(false);
				pinLockTextView.setTextColor(Color.GRAY);
				
			}
		}
	}
	
	

	@Override
	public void onResume() {
		super.onResume();
	}
	
	

	@Override
	public void onClick(View v) {
		// The cast assumes the host is InvisibleHomeActivity; any other host throws
		// ClassCastException on the first click.
		InvisibleHomeActivity homeActivity = (InvisibleHomeActivity) getActivity();
		switch (v.getId()) {
		case R.id.pin_lock_textview:
			saveLockType("pin");			
			homeActivity.updateTabfromInnerFragments(7);
			break;
		case R.id.pattern_lock_textview:
			saveLockType("pattern");			
			homeActivity.updateTabfromInnerFragments(7);
			break;
		case R.id.passcode_Textview:
			homeActivity.updateTabfromInnerFragments(6);
			break;
		case R.id.app_lock_Textview:
		 homeActivity.updateTabfromInnerFragments(11);
			break;
		case R.id.security_question_Textview:
			homeActivity.updateTabfromInnerFragments(12);
			break;
			

		default:
			break;

		}
	}
	
	/**
	 * Stores the style under the chosen-pattern-style key, which FillPasswordFragment compares
	 * with the stored lock password style before it shows its dialog.
	 */
	private void saveLockType(String type){
		MySharedPrefrences mySharedPrefrences=MySharedPrefrences.getInstance(getActivity());
		mySharedPrefrences.setChooseLockPatternStyle(type);
	}
}
