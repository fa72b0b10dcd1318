/*
 * A full-screen dialer that sits as a window over the lock screen and places calls from it. Keypad
 * taps edit the number field at its selection through appendText and deleteText, and the call
 * button runs doCall. doCall starts the call, tells listeners through a local broadcast to remove
 * the lock view, and then takes this view away. Pressing home or back, or a system-dialog close
 * for the home key or recent apps, removes this view and synchronously broadcasts a request to add
 * the lock view again. The close-dialog receiver is registered only while the view is attached to
 * a window.
 */
package com.elrezo.views;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bgi.magiccode.R;
import com.elrezo.helpers.PinLockScreenHelper;
import com.elrezo.sharedprefrences.MySharedPrefrences;
import com.elrezo.util.AppUtils;

public class EmergencyCallView extends LinearLayout implements View.OnClickListener {
    private TextView oneTextView;
    private TextView twoTextView;
    private TextView threeTextView;
    private TextView fourTextView;
    private TextView fiveTextView;
    private TextView sixTextView;
    private TextView sevenTextView;
    private TextView eightTextView;
    private TextView nineTextView;
    private TextView zeroTextView;
    private TextView aesterickTextView;
    private TextView hashTextView;
    private EditText numberEditText;
    private ImageButton backspaceButton;
    private ImageButton callButton;
    /**
     * Null whenever no receiver is registered, so registerReceiver and unregisterReceiver can each
     * run twice without registering or unregistering a second time.
     */
    private CloseSystemDialogueReceiver closeSystemDialogueReceiver;
    /**
     * Set only after addView succeeds, so it also records whether removal must go through the
     * window manager or through the parent view group.
     */
    private WindowManager windowManager;

    public EmergencyCallView(Context context) {
        super(context);
    }

    public EmergencyCallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmergencyCallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EmergencyCallView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Runs from onFinishInflate, so the keypad is wired only when the view comes from a layout;
     * the code-only constructors leave every field null.
     */
    private void initViews() {
        oneTextView = (TextView) findViewById(R.id.one_btn);
        twoTextView = (TextView) findViewById(R.id.two_btn);
        threeTextView = (TextView) findViewById(R.id.three_btn);
        fourTextView = (TextView) findViewById(R.id.four_btn);
        fiveTextView = (TextView) findViewById(R.id.five_btn);
        sixTextView = (TextView) findViewById(R.id.six_btn);
        sevenTextView = (TextView) findViewById(R.id.seven_btn);
        eightTextView = (TextView) findViewById(R.id.eight_btn);
        nineTextView = (TextView) findViewById(R.id.nine_btn);
        zeroTextView = (TextView) findViewById(R.id.zero_btn);
        aesterickTextView = (TextView) findViewById(R.id.star_button);
        hashTextView = (TextView) findViewById(R.id.hash_btn);
        numberEditText = (EditText) findViewById(R.id.number_edit_text);
        backspaceButton = (ImageButton) findViewById(R.id.backspace_btn);
        callButton = (ImageButton) findViewById(R.id.call_button);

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
        aesterickTextView.setOnClickListener(this);
        hashTextView.setOnClickListener(this);
        backspaceButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        // A long press on zero enters "+"; returning true consumes it, so the ordinary click that
        // appends "0" does not also fire.
        zeroTextView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                appendText("+");
                return true;
            }
        });
        // The field keeps focus and a caret for editing, but only the on-screen keypad types into
        // it.
        numberEditText.setShowSoftInputOnFocus(false);

        // Each key's label comes from the helper by index; zero, star and hash use indices 13, 11
        // and 12, not their own digits.
        PinLockScreenHelper pinLockScreenHelper = new PinLockScreenHelper(getContext()); oneTextView.setText(pinLockScreenHelper.getSpannableStringforPinLock(1));
        twoTextView.setText(pinLockScreenHelper.getSpannableStringforPinLock(2));
        threeTextView.setText(pinLockScreenHelper.getSpannableStringforPinLock(3));
        fourTextView.setText(pinLockScreenHelper.getSpannableStringforPinLock(4));
        fiveTextView.setText(pinLockScreenHelper.getSpannableStringforPinLock(5));
        sixTextView.setText(pinLockScreenHelper.getSpannableStringforPinLock(6));
        sevenTextView.setText(pinLockScreenHelper.getSpannableStringforPinLock(7));
        eightTextView.setText(pinLockScreenHelper.getSpannableStringforPinLock(8));
        nineTextView.setText(pinLockScreenHelper.getSpannableStringforPinLock(9));
        zeroTextView.setText(pinLockScreenHelper.getSpannableStringforPinLock(13));
        aesterickTextView.setText(pinLockScreenHelper.getSpannableStringforPinLock(11));
        hashTextView.setText(pinLockScreenHelper.getSpannableStringforPinLock(12));

        numberEditText.setText("");
    }

    private void registerReceiver() {
        if (closeSystemDialogueReceiver == null) {
            closeSystemDialogueReceiver = new CloseSystemDialogueReceiver();
            // Raising the priority only changes the order of delivery among ordered-broadcast
            // receivers.
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            filter.setPriority(999);
            getContext().registerReceiver(closeSystemDialogueReceiver, filter);
        }
    }

    private void unregisterReceiver() {
        if (closeSystemDialogueReceiver != null) {
            getContext().unregisterReceiver(closeSystemDialogueReceiver);
            closeSystemDialogueReceiver = null;
        }
    }

    /**
     * Replaces the current selection with the first character of text; with no selection, inserts
     * at the caret. Negative selection values are clamped to 0. For example, "123" with the caret
     * at 3 becomes "1234" after appendText("4").
     */
    private void appendText(String text) {
        int startSelection = Math.max(numberEditText.getSelectionStart(), 0);
        int endSelection = Math.max(numberEditText.getSelectionEnd(), 0);
        // The trailing 0 and 1 insert only text.charAt(0), so multi-character strings are cut to
        // their first character.
        numberEditText.getText().replace(Math.min(startSelection, endSelection),
                Math.max(startSelection, endSelection), text, 0, 1);
    }

    private void deleteText() {
        int startSelection = Math.max(numberEditText.getSelectionStart(), 0);
        int endSelection = Math.max(numberEditText.getSelectionEnd(), 0);
        String textInBox = numberEditText.getText().toString();
        // A selection is deleted alone; with none, the character before the caret is. Nothing is
        // deleted when the field is empty or the caret is at the start.
        if (textInBox.length() > 0 && Math.max(startSelection, endSelection) > 0) {
            // Subtracting 1 only when nothing is selected turns a bare caret into a one-character
            // range. For example, "123" with the caret at 3 deletes [2,3) and leaves "12", while a
            // selection 1..3 deletes [1,3) and leaves "1".
            numberEditText.getText().delete(Math.min(startSelection, endSelection) - (startSelection == endSelection ? 1 : 0),
                    Math.max(startSelection, endSelection));
        }
    }

    private void doCall() {
        // An empty field only shows a toast and keeps the dialer open.
        String number = numberEditText.getText().toString();
        if (TextUtils.isEmpty(number)) {
            AppUtils.showToast(getContext(), "Enter number");
        } else {
            // The flag is stored before the call starts, so it is already set when the phone state
            // later changes.
            MySharedPrefrences.getInstance(AppUtils.getAppContextFrom(getContext())).setLockWindowOnPhoneIdle(true);
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + encodeNumber(number)));
            // Needed because the view's context may not be an activity, and starting an activity
            // from outside one requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            // The lock view is asked to go away so the call screen can show. Only then is this
            // overlay removed.
            LocalBroadcastManager.getInstance(AppUtils.getAppContextFrom(getContext())).sendBroadcast(new Intent("com.elrezo.intent.action.REMOVE_LOCK_VIEW"));
            removeSelfFromParent();
        }
    }

    /**
     * A failure while removing from the window manager is ignored. A view added to an ordinary
     * parent is removed from that ViewGroup instead.
     */
    private void removeSelfFromParent() {
        if (windowManager != null) {
            try {
                windowManager.removeView(this);
            }catch (Exception e){}
        } else {
            ViewParent viewParent = getParent();
            if (viewParent != null && viewParent instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) viewParent;
                viewGroup.removeView(this);
            }
        }
    }

    /**
     * Does nothing if the view already has a parent, which prevents adding it twice.
     */
    public void addToWindowManager(WindowManager manager) {
        if (getParent() == null) {
            AppUtils.hideNavigationBar(this);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            // TYPE_PHONE puts the window above ordinary application windows, and MATCH_PARENT in
            // both directions covers the whole screen.
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            layoutParams.format = PixelFormat.TRANSLUCENT;
            layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
            layoutParams.packageName = getContext().getPackageName();
            layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            // If addView throws, windowManager stays null and the exception is ignored, so the
            // view is never shown.
            try {
                manager.addView(this, layoutParams);
                windowManager = manager;
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backspace_btn:
                deleteText();
                break;
            case R.id.one_btn:
                appendText("1");
                break;
            case R.id.two_btn:
                appendText("2");
                break;
            case R.id.three_btn:
                appendText("3");
                break;
            case R.id.four_btn:
                appendText("4");
                break;
            case R.id.five_btn:
                appendText("5");
                break;
            case R.id.six_btn:
                appendText("6");
                break;
            case R.id.seven_btn:
                appendText("7");
                break;
            case R.id.eight_btn:
                appendText("8");
                break;
            case R.id.nine_btn:
                appendText("9");
                break;
            case R.id.star_button:
                appendText("*");
                break;
            case R.id.zero_btn:
                appendText("0");
                break;
            case R.id.hash_btn:
                appendText("#");
                break;
            case R.id.call_button:
                doCall();
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean status = true;
        // Only the release of home or back is handled here; presses and all other keys go to the
        // normal dispatch.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_HOME ||
                event.getKeyCode() == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP) {
            //lock window should be added again on home or back button release
            removeSelfFromParent();
            // sendBroadcastSync runs the registered receivers before this call returns, so the
            // lock view is added again straight away.
            LocalBroadcastManager.getInstance(AppUtils.getAppContextFrom(getContext())).sendBroadcastSync(new Intent("com.elrezo.intent.action.ADD_LOCK_VIEW"));
        } else {
            status = super.dispatchKeyEvent(event);
        }
        // Returning true for home or back release marks the event consumed, so no child view also
        // acts on it.
        return status;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach keep the receiver's lifetime equal to
        // the view's time on screen.
        registerReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterReceiver();
    }

    /**
     * Replaces every '#' with its percent-encoding, because a raw '#' in a tel: URI would start a
     * fragment and cut off the number. For example, "12#" becomes "12%23"; other characters, "*"
     * included, pass through unchanged.
     */
    private static String encodeNumber(String number) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (c == '#') {
                buf.append(Uri.encode("#"));
            } else {
                buf.append(c);
            }
        }
        return buf.toString();
    }

    @SuppressLint("InflateParams")
    public static void addToWindowManager(Context context) {
        // Inflating with a null root gives the layout's own root, so the cast holds only if the
        // emergency_call_screen root element is this class.
        EmergencyCallView emergencyCallView = (EmergencyCallView) LayoutInflater.from(context).inflate(R.layout.emergency_call_screen, null);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        emergencyCallView.addToWindowManager(windowManager);
    }

    private class CloseSystemDialogueReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            // Only the reasons "homekey" and "recentapps" trigger a reaction; a missing reason or
            // any other reason is ignored.
            if (reason != null && (reason.equals("homekey") || reason.equals("recentapps"))) {
                removeSelfFromParent();
                LocalBroadcastManager.getInstance(AppUtils.getAppContextFrom(context)).sendBroadcastSync(new Intent("com.elrezo.intent.action.ADD_LOCK_VIEW"));
            }
        }
    }
}
