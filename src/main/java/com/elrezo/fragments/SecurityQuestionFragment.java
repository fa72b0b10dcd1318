/*
 * Inflates two text fields and a submit button. The tap handler checks that neither field is
 * blank, then stores both texts in MySharedPrefrences and confirms with a toast. It then asks
 * InvisibleHomeActivity for tab 3. The activity's verified flag is still set from the PIN check on
 * the way in, so tab 3 reopens the password settings without asking again.
 */
package com.elrezo.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.bgi.magiccode.R;
import com.elrezo.InvisibleHomeActivity;
import com.elrezo.sharedprefrences.MySharedPrefrences;

/**
 * Sets the security question and its answer, which the lock's forgot password asks. Opened from
 * the password settings menu; Save goes back to it.
 */
public class SecurityQuestionFragment extends Fragment implements View.OnClickListener {

	private EditText questionEditText;
	private EditText answerEditText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.security_question_fragment, container, false);
		questionEditText = (EditText) view.findViewById(R.id.security_question_edit_text);
		answerEditText = (EditText) view.findViewById(R.id.security_answer_edit_text);
		view.findViewById(R.id.submit_button).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View view) {
		// The trim applies only to this check, so a whitespace-only field is refused. The text
		// saved below keeps any leading or trailing spaces.
		if (questionEditText.getText().toString().trim().equals("") || answerEditText.getText().toString().trim().equals("")) {
			Toast.makeText(getActivity(), R.string.securityQuestionEmpty, Toast.LENGTH_SHORT).show();
			return;
		}
		MySharedPrefrences mySharedPrefrences = MySharedPrefrences.getInstance(getActivity());
		mySharedPrefrences.setForgotPasswordSecurityQuestion(questionEditText.getText().toString());
		mySharedPrefrences.setForgotPasswordSecurityAnswer(answerEditText.getText().toString());
		Toast.makeText(getActivity(), R.string.securityQuestionSaved, Toast.LENGTH_SHORT).show();
		((InvisibleHomeActivity) getActivity()).updateTabOnBottomMenuClick(3);
	}
}
