/*
 * Asks the user to prove the current lock secret, either by typing a PIN or by drawing a pattern,
 * depending on the lock style stored in MySharedPrefrences. onViewCreated binds the views, picks
 * the mode and hides the keyboard. A PIN is checked when the submit button is clicked, and a
 * pattern is checked when the lock view reports a finished drawing. On a match, both paths cast
 * the host to InvisibleHomeActivity and call updateTabOnBottomMenuClick(3). A wrong pattern is
 * shown in the Wrong state and then cleared by a delayed Runnable that shares mLockPatternView,
 * mTextInfo and action with the listener.
 */
package com.elrezo.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bgi.magiccode.R;
import com.elrezo.InvisibleHomeActivity;
import com.elrezo.sharedprefrences.MySharedPrefrences;
import com.elrezo.util.AppUtils;
import com.elrezo.util.LockPatternUtils;
import com.elrezo.views.MaterialLockView;

import java.util.Arrays;
import java.util.List;

public class OldPasswordVerificationFragment extends Fragment implements View.OnClickListener
{
	private TextView set_old_verification_password_textview;
	private EditText old_password_edittext;
	private RelativeLayout patternLockLayout;
	private Button submit_button;

	/**
	 * TextView: Display dynamical information depends on the state of locking/unlocking.
	 */
	private TextView mTextInfo;

	/**
	 * MaterialLockView: Pattern lock view
	 */
	private MaterialLockView mLockPatternView;

	/**
	 * MaterialLockView's listener.
	 */
	private final MaterialLockView.OnPatternListener mLockPatternViewListener;

	/**
	 * The mLockPatternView reload task
	 */
	private final Runnable mLockPatternViewReloader;

	/**
	 * Delay time to reload Lock Pattern View. If current PatternView state is
	 * Wrong, then after this delay time, the PatternView will be cleared and state is
	 * correct.
	 */
	private final long DELAY_TIME_TO_RELOAD_LOCK_PATTERN_VIEW = 1000L;

	/**
	 * Holds the current action code; set to "invisiblelock.compare_pattern" in pattern mode.
	 */
	private String action;

	/**
	 * Reassigned by initializeVariablesPattern with an application-context instance, so in pattern
	 * mode that instance is the one doComparePattern reads.
	 */
	private MySharedPrefrences mySharedPrefrences;

	/**
	 * The listener and reloader are final, so they are built here before any view exists. Their
	 * bodies read mLockPatternView and mTextInfo only when they run, which is after
	 * initializeViewPattern has bound them.
	 */
	public OldPasswordVerificationFragment()
	{
		mLockPatternViewListener = createMaterialLockViewOnPatternListener();

		// Runnable to reload the patter lock view
		mLockPatternViewReloader = new Runnable()
		{
			@Override
			public void run()
			{
				// Clearing and then calling onPatternCleared directly resets the display mode and
				// text exactly as a user-cleared pattern would.
				mLockPatternView.clearPattern();
				mLockPatternViewListener.onPatternCleared();
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the framework attaches the returned view to the container
		// itself.
		return inflater.inflate(R.layout.old_password_verification, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// getView() is non-null only from onViewCreated onward. initializeVariablesPin binds the
		// fields and the prefs instance that setUpAllViews then uses, so this order must hold.
		initializeVariablesPin();
		setUpAllViews();
		hideKeyboard();
	}

	private void setUpAllViews()
	{
		View view = getView();
		view.findViewById(R.id.submit_button).setOnClickListener(this);
		String headerText;
		// Any style other than exactly "pin" falls through to pattern mode. A null style would
		// throw on equals.
		String passwordStyle = mySharedPrefrences.getLockPasswordStyle();

		// For PIN style
		if (passwordStyle.equals("pin"))
		{
			// Mode setup runs a second time here. In pattern mode, initializeViewPattern now finds
			// mLockPatternView already bound, captures its display mode and pattern, and puts them
			// back on the looked-up view.
			setUpPinLockView();
			// The word "pin" or "pattern" is substituted into the format placeholder of the
			// old_verification_password string.
			headerText = String.format(getActivity().getResources().getString(R.string.old_verification_password), "pin");
		}
		else
		{ // By default it will be Pattern style
			setUpPatternLockView();
			headerText = String.format(getActivity().getResources().getString(R.string.old_verification_password), "pattern");
		}
		set_old_verification_password_textview.setText(headerText);
	}

	private void initializeVariablesPin()
	{
		View view = getView();
		mySharedPrefrences = MySharedPrefrences.getInstance(getActivity());
		set_old_verification_password_textview = (TextView) view.findViewById(R.id.set_old_verification_password_textview);
		old_password_edittext = (EditText) view.findViewById(R.id.old_password_edittext);
		patternLockLayout = (RelativeLayout) view.findViewById(R.id.patternLockLayout);
		submit_button = (Button) view.findViewById(R.id.submit_button);
		String hint;
		String passwordStyle = mySharedPrefrences.getLockPasswordStyle();

		// For PIN style
		if (passwordStyle.equals("pin"))
		{
			setUpPinLockView();
			hint = String.format(getActivity().getResources().getString(R.string.old_verification_password), "pin");
		}
		else
		{ // By default it will be Pattern style
			setUpPatternLockView();
			hint = String.format(getActivity().getResources().getString(R.string.old_verification_password), "pattern");
		}
		// The hint is set even in pattern mode, where setUpPatternLockView has hidden the field.
		old_password_edittext.setHint(hint);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.submit_button:
			// Reached only in PIN mode, since setUpPatternLockView hides submit_button.
			checkPassword();
			break;

		default:
			break;
		}
	}
	
	
	private void checkPassword()
	{
		// Returns true only when the text matches the stored master password; each failure has
		// already shown its own toast.
		if(checkForEmptyData())
		{
        	((InvisibleHomeActivity)getActivity()).updateTabOnBottomMenuClick(3);
		}
		
	}

	private void setUpPinLockView()
	{
		patternLockLayout.setVisibility(View.GONE);
		old_password_edittext.setVisibility(View.VISIBLE);
		submit_button.setVisibility(View.VISIBLE);
	}

	private void setUpPatternLockView()
	{
		patternLockLayout.setVisibility(View.VISIBLE);
		old_password_edittext.setVisibility(View.GONE);
		submit_button.setVisibility(View.GONE);
		initializeVariablesPattern();
		initializeViewPattern();
	}

	// Checks that the entered PIN is not empty and matches the stored one
	private boolean checkForEmptyData()
	{
		boolean isCorrect = false;
		// The empty test applies only while the field is visible. Input "  " shows the empty
		// toast. Input "1234" against a stored "1234" reaches the else branch and returns true.
		// Any other value is reported as incorrect and the field is cleared.
		if (old_password_edittext.isShown() && old_password_edittext.getText().toString().trim().equals(""))
		{
			Toast.makeText(getActivity(), R.string.oldPasswordEmpty, Toast.LENGTH_SHORT).show();
		}
		else if (!old_password_edittext.getText().toString().equals(mySharedPrefrences.getMasterPassword()))
		{
			Toast.makeText(getActivity(), R.string.oldPassword_notCorrect, Toast.LENGTH_SHORT).show();
			clearEditText();
		}
		else
		{
			isCorrect = true;
		}
		return isCorrect;
	}

	private void clearEditText()
	{
		old_password_edittext.setText("");
	}

	private void hideKeyboard()
	{
		AppUtils.hideKeyboard(getActivity());

	}

	// ///////////////////////////////// Pattern Activity /////////////
	/**
	 * Initialize variables for pattern look
	 */
	private void initializeVariablesPattern()
	{
		// Every listener callback checks this exact value, so pattern events are ignored until
		// this assignment has run.
		action = "invisiblelock.compare_pattern";
		mySharedPrefrences = MySharedPrefrences.getInstance(getActivity().getApplicationContext());
	}

	/**
	 * Initialize the pattern lock views.
	 */
	private void initializeViewPattern()
	{
		MaterialLockView.DisplayMode lastDisplayMode = null;
		List<MaterialLockView.Cell> pattern = null;

		// On the first call from onViewCreated the field is still null, so nothing is captured. On
		// the repeat call the previous display mode and pattern are kept.
		if (mLockPatternView != null)
		{
			lastDisplayMode = mLockPatternView.getDisplayMode();
		}

		if (mLockPatternView != null)
		{
			pattern = mLockPatternView.getPattern();
		}
		AppUtils.adjustDialogSizeForLargeScreen(getActivity().getWindow());
		View view = getView();
		mTextInfo = (TextView) view.findViewById(R.id.alp_textview_info);
		mLockPatternView = (MaterialLockView) view.findViewById(R.id.alp_view_lock_pattern);

		// On large screens the lock view is forced into a square of alp_lockpatternview_size
		// pixels.
		if (getActivity().getResources().getBoolean(R.bool.alp_is_large_screen))
		{
			int lockPatternViewSize = getActivity().getResources().getDimensionPixelSize(R.dimen.alp_lockpatternview_size);
			ViewGroup.LayoutParams lp = mLockPatternView.getLayoutParams();
			lp.width = lockPatternViewSize;
			lp.height = lockPatternViewSize;
			mLockPatternView.setLayoutParams(lp);
		}

		mLockPatternView.setInStealthMode(false);
		mLockPatternView.setOnPatternListener(mLockPatternViewListener);

		// Restore the pattern
		if (pattern != null && lastDisplayMode != null)
		{
			mLockPatternView.setPattern(lastDisplayMode, pattern);
		}
	}
	
	

	/**
	 * Do compare user inputted pattern with stored pattern.
	 *
	 * @param inputPattern
	 *            User inputted pattern
	 */
	private void doComparePattern(List<MaterialLockView.Cell> inputPattern)
	{
		if (inputPattern != null)
		{
			boolean isPatternEquals = false;

			if ("invisiblelock.compare_pattern".equals(action))
			{
				// The stored pattern is held as characters of a SHA-1 string. Arrays.equals
				// matches it against the hash of the drawn cells only if the length and every
				// character agree. With no stored pattern, isPatternEquals stays false and the
				// wrong-pattern branch runs.
				char[] currentPattern = mySharedPrefrences.getMasterPattern();

				if (currentPattern != null)
				{
					isPatternEquals = Arrays.equals(currentPattern, LockPatternUtils.patternToSha1(inputPattern).toCharArray());
				}			
			}

			if (isPatternEquals)
			{
				
		        	((InvisibleHomeActivity)getActivity()).updateTabOnBottomMenuClick(3);
			}
			else
			{
				// On a mismatch the cells turn Wrong, the text asks the user to retry, and after
				// 1000 ms the reloader clears the view.
				Toast.makeText(getActivity(), R.string.oldPattern_notCorrect, Toast.LENGTH_SHORT).show();
				// Display the fail pattern
				mLockPatternView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
				// Update text information
				mTextInfo.setText(R.string.alp_msg_try_again);
				// After a moment, clear the PatternView
				mLockPatternView.postDelayed(mLockPatternViewReloader, DELAY_TIME_TO_RELOAD_LOCK_PATTERN_VIEW);
			}
		}
	}
	
	
	

	/**
	 * @return MaterialLockViewListener
	 */
	private MaterialLockView.OnPatternListener createMaterialLockViewOnPatternListener()
	{
		// onPatternStart and onPatternCleared both cancel a pending reload. Otherwise a new
		// drawing begun within the 1000 ms delay would be wiped by the earlier wrong attempt's
		// reloader.
		return new MaterialLockView.OnPatternListener()
		{
			@Override
			public void onPatternStart()
			{
				// Remove all pending tasks.
				mLockPatternView.removeCallbacks(mLockPatternViewReloader);

				// Set display mode to correct
				mLockPatternView.setDisplayMode(MaterialLockView.DisplayMode.Correct);

				if ("invisiblelock.compare_pattern".equals(action))
				{
					mTextInfo.setText(R.string.alp_msg_draw_pattern_to_unlock);
				}
			}

			@Override
			public void onPatternCleared()
			{
				// Remove all pending tasks.
				mLockPatternView.removeCallbacks(mLockPatternViewReloader);

				if ("invisiblelock.compare_pattern".equals(action))
				{
					mLockPatternView.setDisplayMode(MaterialLockView.DisplayMode.Correct);
					mTextInfo.setText(R.string.drawOld_pattern);
				}
			}

			@Override
			public void onPatternCellAdded(List<MaterialLockView.Cell> pattern, String SimplePattern)
			{
			}

			@Override
			public void onPatternDetected(List<MaterialLockView.Cell> pattern, String SimplePattern)
			{
				// Each completed drawing is compared at once. The per-cell callback above does
				// nothing.
				if ("invisiblelock.compare_pattern".equals(action))
				{
					doComparePattern(pattern);
				}
			}
		};
	}

}
