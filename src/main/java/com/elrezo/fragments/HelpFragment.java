package com.elrezo.fragments;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.elrezo.InvisibleHomeActivity;
import com.elrezo.util.AppUtils;

import java.io.InputStream;

/**
 * Shows the help or contact page from the assets in a WebView.
 */
public class HelpFragment extends Fragment {

	public static final String KEY_CONTENT_TYPE = "content_type";
	public static final int CONTENT_TYPE_CONTACT = 1;
	public static final int CONTENT_TYPE_SETTINGS = 2;

	public boolean isShowingSettingsContent() {
		boolean showingSettingsContent = false;
		Bundle bundle = getArguments();
		if (bundle != null) {
			// A missing key falls back to CONTENT_TYPE_SETTINGS, so this returns true. It returns
			// false when there are no arguments at all, or for any other stored type, such as 5.
			int contentType = bundle.getInt(KEY_CONTENT_TYPE, CONTENT_TYPE_SETTINGS);
			if (contentType == CONTENT_TYPE_SETTINGS) {
				showingSettingsContent = true;
			}
		}
		return showingSettingsContent;
	}

	/**
	 * The type goes into the arguments Bundle rather than a field, so the framework can restore it
	 * when it recreates the fragment.
	 */
	public static HelpFragment newInstance(int type) {
		HelpFragment fragment = new HelpFragment();

		Bundle bundle = new Bundle();
		bundle.putInt(KEY_CONTENT_TYPE, type);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return getContentView();
	}

	private View getContentView() {
		FrameLayout parentLayout = new FrameLayout(getActivity());
		FrameLayout.LayoutParams matchParentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		parentLayout.setLayoutParams(matchParentParams);
		parentLayout.setBackgroundColor(Color.BLACK);
		int margin = AppUtils.dpToPix(getActivity(), 15);
		// Sets 15dp padding at the sides, half of that at the top and none at the bottom; for
		// example, 30px gives 15px at the top.
		parentLayout.setPadding(margin, margin / 2, margin, 0);

		WebView webview = new WebView(getActivity());
		webview.setLayoutParams(matchParentParams);
		webview.setBackgroundColor(Color.BLACK);
		webview.setHorizontalFadingEdgeEnabled(false);
		webview.setHorizontalScrollBarEnabled(false);
		webview.setFocusable(false);
		webview.setLongClickable(false);
		webview.setClickable(false);
		// Returning true consumes the long press, so no text-selection menu opens.
		webview.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				return true;
			}
		});

		// If the asset cannot be read, getContentText returns an empty string and the page stays
		// blank.
		webview.loadDataWithBaseURL("", getContentText(), "text/html", "utf-8", "");

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading this link itself. Every other URL
				// goes to the default handling.
				if (url.equals("app://uninstall_request")) {
					// This cast throws a ClassCastException if the fragment is hosted by any other
					// activity.
					InvisibleHomeActivity homeActivity = (InvisibleHomeActivity) getActivity();
					homeActivity.onUninstallClick();
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		parentLayout.addView(webview);
		return parentLayout;
	}

	private String getContentText() {
		String text = "";
		try {
			Bundle bundle = getArguments();
			// If getArguments() returns null, the exception is caught below and the result is
			// empty text.
			int type = bundle.getInt(KEY_CONTENT_TYPE, CONTENT_TYPE_SETTINGS);
			String file = "pl_help_content.html";
			// Every type except CONTENT_TYPE_CONTACT, including unknown values, loads the help
			// file.
			if (type == CONTENT_TYPE_CONTACT) {
				file = "pl_contact_us.html";
			}
			InputStream instream = getActivity().getApplicationContext().getAssets().open(file);
			text = AppUtils.readInputStream(instream);
			instream.close();

		} catch (Exception e) {
			text = "";
		}
		return text;
	}
}
