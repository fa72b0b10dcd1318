package com.elrezo.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bgi.magiccode.R;
import com.elrezo.InvisibleHomeActivity;
import com.elrezo.TransparentLockActivity;
import com.elrezo.asynctask.AddContactsBackToPhoneBook;
import com.elrezo.asynctask.AddNewCallLogsAndMessagesAsyncTask;
import com.elrezo.asynctask.DecryptionTask;
import com.elrezo.asynctask.DeleteImageFromGalleryTask;
import com.elrezo.asynctask.SaveNewCallLogInDatabaseTask;
import com.elrezo.asynctask.UpdateCallLogTask;
import com.elrezo.asynctask.UpdateConversationTask;
import com.elrezo.asynctask.SaveNewConversationTask;
import com.elrezo.asynctask.UpdateContactsTask;
import com.elrezo.databasehelper.DatabaseHelper;
import com.elrezo.helpers.PinLockScreenHelper;
import com.elrezo.services.AppLockService;
import com.elrezo.services.LockScreenService;
import com.elrezo.services.RistrictUninstalationService;
import com.elrezo.sharedprefrences.MySharedPrefrences;
import com.elrezo.util.AppConstant;
import com.elrezo.util.AppUtils;
import com.elrezo.util.VersionUtils;

public class LockScreenView implements View.OnClickListener {

    private Context context;
    private View lockScreenView;
    private EditText passwordEdittext;
    private TextView msgTextView;
    private TextView oneTextView, twoTextView, threeTextView, fourTextView, fiveTextView, sixTextView, sevenTextView, eightTextView, nineTextView, zeroTextView;
    MySharedPrefrences mySharedPrefrences;
    DatabaseHelper databaseHelper;
    private TextView enterPinTextView;
    private TextView okTextView;
    private TextView emergencyCallButton;
    private TextView networkTextView;
    private TextView quesTextView;
    private EditText answerEditText;

    public LockScreenView(Context context) {
        this.context = AppUtils.getAppContextFrom(context);
    }

    @SuppressLint("InflateParams")
    public View getLockScreenView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        lockScreenView = inflater.inflate(R.layout.lock_screen, null);
        lockScreenView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        setUpScreenVariables();
        return lockScreenView;
    }

    private void setUpScreenVariables() {
        passwordEdittext = (EditText) lockScreenView.findViewById(R.id.password_edittext);
        msgTextView = (TextView) lockScreenView.findViewById(R.id.msg_text_view);
        oneTextView = (TextView) lockScreenView.findViewById(R.id.one_btn);
        twoTextView = (TextView) lockScreenView.findViewById(R.id.two_btn);
        threeTextView = (TextView) lockScreenView.findViewById(R.id.three_btn);
        fourTextView = (TextView) lockScreenView.findViewById(R.id.four_btn);
        fiveTextView = (TextView) lockScreenView.findViewById(R.id.five_btn);
        sixTextView = (TextView) lockScreenView.findViewById(R.id.six_btn);
        sevenTextView = (TextView) lockScreenView.findViewById(R.id.seven_btn);
        eightTextView = (TextView) lockScreenView.findViewById(R.id.eight_btn);
        nineTextView = (TextView) lockScreenView.findViewById(R.id.nine_btn);
        zeroTextView = (TextView) lockScreenView.findViewById(R.id.zero_btn);
        okTextView = (TextView) lockScreenView.findViewById(R.id.submit_btn);
        enterPinTextView = (TextView) lockScreenView.findViewById(R.id.enter_pin_tv);
        emergencyCallButton = (TextView) lockScreenView.findViewById(R.id.emergency_call_button);
        networkTextView = (TextView) lockScreenView.findViewById(R.id.network_provider_text_view);

        oneTextView.setOnClickListener(this);
        twoTextView.setOnClickListener(this);
        threeTextView.setOnClickListener(this);
        fourTextView.setOnClickListener(this);
        fiveTextView.setOnClickListener(this);
        sixTextView.setOnClickListener(this);
        sevenTextView.setOnClickListener(this);
        eightTextView.setOnClickListener(this);
        nineTextView.setOnClickListener(this);
        zeroTextView.setOnClickListener(this);
        okTextView.setOnClickListener(this);
        emergencyCallButton.setOnClickListener(this);
        lockScreenView.findViewById(R.id.backspace_btn_image).setOnClickListener(this);

        setSpannableStrings();
        setAllTypeFace();

        mySharedPrefrences = MySharedPrefrences.getInstance(context);
        databaseHelper = DatabaseHelper.getInstance(context);
        String networkName = AppUtils.getNetworkOperatorName(context);
        networkTextView.setText(TextUtils.isEmpty(networkName) ? "" : networkName);
        quesTextView = (TextView) lockScreenView.findViewById(R.id.question_text_view);
        answerEditText = (EditText) lockScreenView.findViewById(R.id.answer_edit_text);

        lockScreenView.findViewById(R.id.btn_try_later).setOnClickListener(this);
        lockScreenView.findViewById(R.id.btn_forgot_password).setOnClickListener(this);
        lockScreenView.findViewById(R.id.btn_ok).setOnClickListener(this);
        lockScreenView.findViewById(R.id.btn_cancel).setOnClickListener(this);

        if (VersionUtils.hasLollipop()) {
            passwordEdittext.setShowSoftInputOnFocus(false);
        } else {
            hideKeyBoard(passwordEdittext);
            passwordEdittext.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    hideKeyBoard(passwordEdittext);
                }
            });
        }

        lockScreenView.findViewById(R.id.backspace_btn_image).setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                passwordEdittext.setText("");
                return true;
            }
        });

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) emergencyCallButton.getLayoutParams();
        params.bottomMargin = AppUtils.dpToPix(context, 15);
        emergencyCallButton.setLayoutParams(params);
    }

    private void setAllTypeFace() {

        Typeface font = Typeface.createFromAsset(context.getAssets(), "font/OpenSans_Regular.ttf");
        oneTextView.setTypeface(font);
        twoTextView.setTypeface(font);
        threeTextView.setTypeface(font);
        fourTextView.setTypeface(font);
        fiveTextView.setTypeface(font);
        sixTextView.setTypeface(font);
        sevenTextView.setTypeface(font);
        eightTextView.setTypeface(font);
        nineTextView.setTypeface(font);
        zeroTextView.setTypeface(font);
        okTextView.setTypeface(font);
        enterPinTextView.setTypeface(font);
        ((TextView) lockScreenView.findViewById(R.id.time_textView)).setTypeface(font);
        networkTextView.setTypeface(font);
    }

    private void setSpannableStrings() {
        PinLockScreenHelper pinLockScreenHelper = new PinLockScreenHelper(context);
        oneTextView.setText(pinLockScreenHelper.getSpannableStringforPinLock(1));
        twoTextView.setText(pinLockScreenHelper.getSpannableStringforPinLock(2));
        threeTextView.setText(pinLockScreenHelper.getSpannableStringforPinLock(3));
        fourTextView.setText(pinLockScreenHelper.getSpannableStringforPinLock(4));
        fiveTextView.setText(pinLockScreenHelper.getSpannableStringforPinLock(5));
        sixTextView.setText(pinLockScreenHelper.getSpannableStringforPinLock(6));
        sevenTextView.setText(pinLockScreenHelper.getSpannableStringforPinLock(7));
        eightTextView.setText(pinLockScreenHelper.getSpannableStringforPinLock(8));
        nineTextView.setText(pinLockScreenHelper.getSpannableStringforPinLock(9));
        zeroTextView.setText(pinLockScreenHelper.getSpannableStringforPinLock(0));
        okTextView.setText(pinLockScreenHelper.getSpannableStringforPinLock(10));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.one_btn: {
                final int start = Math.max(passwordEdittext.getSelectionStart(), 0);
                final int end = Math.max(passwordEdittext.getSelectionEnd(), 0);
                passwordEdittext.getText().replace(Math.min(start, end), Math.max(start, end), "1", 0, 1);
            }
            break;
            case R.id.two_btn: {
                final int start = Math.max(passwordEdittext.getSelectionStart(), 0);
                final int end = Math.max(passwordEdittext.getSelectionEnd(), 0);
                passwordEdittext.getText().replace(Math.min(start, end), Math.max(start, end), "2", 0, 1);
            }
            break;
            case R.id.three_btn: {
                final int start = Math.max(passwordEdittext.getSelectionStart(), 0);
                final int end = Math.max(passwordEdittext.getSelectionEnd(), 0);
                passwordEdittext.getText().replace(Math.min(start, end), Math.max(start, end), "3", 0, 1);
            }
            break;
            case R.id.four_btn: {
                final int start = Math.max(passwordEdittext.getSelectionStart(), 0);
                final int end = Math.max(passwordEdittext.getSelectionEnd(), 0);
                passwordEdittext.getText().replace(Math.min(start, end), Math.max(start, end), "4", 0, 1);
            }
            break;
            case R.id.five_btn: {
                final int start = Math.max(passwordEdittext.getSelectionStart(), 0);
                final int end = Math.max(passwordEdittext.getSelectionEnd(), 0);
                passwordEdittext.getText().replace(Math.min(start, end), Math.max(start, end), "5", 0, 1);
            }
            break;
            case R.id.six_btn: {
                final int start = Math.max(passwordEdittext.getSelectionStart(), 0);
                final int end = Math.max(passwordEdittext.getSelectionEnd(), 0);
                passwordEdittext.getText().replace(Math.min(start, end), Math.max(start, end), "6", 0, 1);
            }
            break;
            case R.id.seven_btn: {
                final int start = Math.max(passwordEdittext.getSelectionStart(), 0);
                final int end = Math.max(passwordEdittext.getSelectionEnd(), 0);
                passwordEdittext.getText().replace(Math.min(start, end), Math.max(start, end), "7", 0, 1);
            }
            break;
            case R.id.eight_btn: {
                final int start = Math.max(passwordEdittext.getSelectionStart(), 0);
                final int end = Math.max(passwordEdittext.getSelectionEnd(), 0);
                passwordEdittext.getText().replace(Math.min(start, end), Math.max(start, end), "8", 0, 1);
            }
            break;
            case R.id.nine_btn: {
                final int start = Math.max(passwordEdittext.getSelectionStart(), 0);
                final int end = Math.max(passwordEdittext.getSelectionEnd(), 0);
                passwordEdittext.getText().replace(Math.min(start, end), Math.max(start, end), "9", 0, 1);
            }
            break;
            case R.id.zero_btn: {
                final int start = Math.max(passwordEdittext.getSelectionStart(), 0);
                final int end = Math.max(passwordEdittext.getSelectionEnd(), 0);
                passwordEdittext.getText().replace(Math.min(start, end), Math.max(start, end), "0", 0, 1);
            }
            break;
            case R.id.emergency_call_button:
                TransparentLockActivity.onEmergencyCallClick(context);
                break;
            case R.id.backspace_btn_image: {
                final int start = Math.max(passwordEdittext.getSelectionStart(), 0);
                final int end = Math.max(passwordEdittext.getSelectionEnd(), 0);
                String s = passwordEdittext.getText().toString();
                // A selection is deleted alone; with none, the digit before the caret is.
                if (s.length() > 0 && Math.max(start, end) > 0)
                    passwordEdittext.getText().delete(Math.min(start, end) - (start == end ? 1 : 0), Math.max(start, end));
            }
            break;
            case R.id.submit_btn:
                onSubmitButtonClick();
                break;
            case R.id.btn_forgot_password:
                lockScreenView.findViewById(R.id.rl_password).setVisibility(View.GONE);
                lockScreenView.findViewById(R.id.forgot_layout).setVisibility(View.GONE);
                lockScreenView.findViewById(R.id.security_layout).setVisibility(View.VISIBLE);
                quesTextView.setText(mySharedPrefrences.getForgotPasswordSecurityQuestion());
                break;

            case R.id.btn_try_later:
                lockScreenView.findViewById(R.id.rl_password).setVisibility(View.VISIBLE);
                lockScreenView.findViewById(R.id.forgot_layout).setVisibility(View.GONE);
                break;

            case R.id.btn_cancel:
                msgTextView.setVisibility(View.INVISIBLE);
                lockScreenView.findViewById(R.id.forgot_layout).setVisibility(View.GONE);
                lockScreenView.findViewById(R.id.security_layout).setVisibility(View.GONE);
                lockScreenView.findViewById(R.id.rl_password).setVisibility(View.VISIBLE);
                break;
            case R.id.btn_ok:
                if (answerEditText.getText().toString().trim().equalsIgnoreCase("")) {
                    msgTextView.setText(context.getResources().getString(R.string.enter_answer));
                    showToast();

                } else if (answerEditText.getText().toString().equalsIgnoreCase(mySharedPrefrences.getForgotPasswordSecurityAnswer())) {
                    LocalBroadcastManager.getInstance(AppUtils.getAppContextFrom(context)).sendBroadcastSync(new Intent("com.elrezo.intent.action.FINISH_LOCK_ACTIVITY"));
                    context.stopService(new Intent(context, LockScreenService.class));
                    context.stopService(new Intent(context, AppLockService.class));
                    context.stopService(new Intent(context, RistrictUninstalationService.class));

                    resetPasswords();

                } else {
                    msgTextView.setText(context.getResources().getString(R.string.enter_correct_answer));
                    answerEditText.setText("");
                    showToast();
                }
                break;
        }
    }

    private void onSubmitButtonClick() {
        if (passwordEdittext.getText().toString().equals(mySharedPrefrences.getMasterPassword())) {
            performMasterUserFunction();
            mySharedPrefrences.setUserLogged(true);
        } else if (passwordEdittext.getText().toString().equals(mySharedPrefrences.getGuestPassword())) {
            performGuestUserFunction();
            mySharedPrefrences.setUserLogged(true);
        } else if (passwordEdittext.getText().toString().trim().equalsIgnoreCase("")) {
            enterPinTextView.setText(R.string.PasswordEmpty);
        } else {
            enterPinTextView.setText(R.string.invalid_password);
            passwordEdittext.setText("");
        }
    }

    private void resetPasswords() {
        mySharedPrefrences.setDialerCode("");
        mySharedPrefrences.setMasterPassword("");
        mySharedPrefrences.setGuestPassword("");
        mySharedPrefrences.setMasterPattern("".toCharArray());
        mySharedPrefrences.setGuestPattern("".toCharArray());

        mySharedPrefrences.setIsAppLaunched(false);
        Intent intent = new Intent(context, InvisibleHomeActivity.class);
        intent.putExtra("fromWhere", "forgotPassword");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isFromService", true);
        context.startActivity(intent);
    }

    void performGuestUserFunction() {

        mySharedPrefrences.setUserType(AppConstant.GUEST);
        LocalBroadcastManager.getInstance(AppUtils.getAppContextFrom(context)).sendBroadcastSync(new Intent("com.elrezo.intent.action.FINISH_LOCK_ACTIVITY"));

        if (!AppUtils.checkIsRistrictUninstalationServiceRunning(context))
            context.startService(new Intent(context, RistrictUninstalationService.class));

        final Intent mIntent = new Intent(context, LockScreenService.class);
        mIntent.putExtra("lock_thread_command", 65261);
        context.startService(mIntent);
        openHomePage();

        performGuestUserDeleteFunctions();
        mySharedPrefrences.setCallBlockedCount(0);
        mySharedPrefrences.setSMSBlockedCount(0);

        mySharedPrefrences.setGuestUserLoginTime(System.currentTimeMillis());

        AppUtils.addFakeRecentTask(context);
        mySharedPrefrences.setIsAllDataAdded(false);
    }

    private void performGuestUserDeleteFunctions() {

        if (AppConstant.addContactsBackToPhoneBook != null && AppConstant.addContactsBackToPhoneBook.getStatus() == AsyncTask.Status.RUNNING)
            AppConstant.addContactsBackToPhoneBook.cancel(true);
        else {
            AppConstant.updateContactsTask = new UpdateContactsTask(context);
            AppConstant.updateContactsTask.execute();
        }

        if (mySharedPrefrences.isCallLogUnHide()) {
            AppConstant.updateCallLogTask = new UpdateCallLogTask(context);
            AppConstant.updateCallLogTask.execute();
        } else {
            AppConstant.saveNewCallLogInDatabaseTask = new SaveNewCallLogInDatabaseTask(context);
            AppConstant.saveNewCallLogInDatabaseTask.execute();
        }

        if (mySharedPrefrences.isMessagesUnHide()) {
            AppConstant.updateConversationTask = new UpdateConversationTask(context);
            AppConstant.updateConversationTask.execute();
        } else {
            AppConstant.saveNewConversationTask = new SaveNewConversationTask(context);
            AppConstant.saveNewConversationTask.execute();
        }

        AppConstant.deleteImageFromGalleryTask = new DeleteImageFromGalleryTask(databaseHelper.getImagePathBeanList(), context);
        AppConstant.deleteImageFromGalleryTask.execute("");

        AppUtils.startMovingService(context, true);
        LocalBroadcastManager.getInstance(AppUtils.getAppContextFrom(context)).sendBroadcastSync(new Intent("com.elrezo.intent.action.FINISH_LOCK_ACTIVITY"));
        mySharedPrefrences.setUserType(AppConstant.GUEST);
    }

    void performMasterUserFunction() {
        final Intent mIntent = new Intent(context, LockScreenService.class);
        mIntent.putExtra("lock_thread_command", 57005);
        context.startService(mIntent);
        LocalBroadcastManager.getInstance(AppUtils.getAppContextFrom(context)).sendBroadcastSync(new Intent("com.elrezo.intent.action.FINISH_LOCK_ACTIVITY"));

        if (!AppUtils.checkIsRistrictUninstalationServiceRunning(context))
            context.startService(new Intent(context, RistrictUninstalationService.class));

        final int callCount = mySharedPrefrences.getCallBlockedCount();
        final int smsCount = mySharedPrefrences.getSMSBlockedCount();

        if (callCount > 0)
            AppUtils.setCallLogNotification(context, callCount);

        if (smsCount > 0)
            AppUtils.setSMSNotification(context, smsCount);

        AppConstant.addContactsBackToPhoneBook = new AddContactsBackToPhoneBook(context);
        AppConstant.addContactsBackToPhoneBook.execute("");

        new AddNewCallLogsAndMessagesAsyncTask(context).execute();

        new DecryptionTask(context, "No", null, databaseHelper.getImagePathBeanList()).execute();

        AppUtils.startMovingService(context, false);
        mySharedPrefrences.setUserType(AppConstant.MASTER);
    }

    private void hideKeyBoard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public View getView() {
        return lockScreenView;
    }

    private void openHomePage() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startMain);
    }

    private void showToast() {
        Animation fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        msgTextView.setVisibility(View.VISIBLE);
        msgTextView.startAnimation(fadeOut);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        msgTextView.setVisibility(View.INVISIBLE);
                    }
                }, 2000);
            }
        });
    }
}
