/*
 * Binds a contacts Cursor to rows showing each contact's name, first phone number and a rounded
 * photo, and stores the contact's details as tags on the row layout. newView inflates a row and
 * caches its views in a ViewHolder, and bindView fills them for the cursor's current row. Section
 * indexing uses one section per row: initalizeAlphabetIndexer must run to fill sections with each
 * name's first letter, and the section and position methods map indices one to one.
 * getContactAccount separately looks up a contact's account type from its raw contacts, narrowed
 * by the selection given to the constructor.
 */
package com.elrezo.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bgi.magiccode.R;
import com.elrezo.util.AppUtils;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * @category Adapter for Contact List
 */
@SuppressLint("DefaultLocale")
public class ContactListAdapter extends CursorAdapter implements SectionIndexer {

	/**
	 * One entry per cursor row; null until initalizeAlphabetIndexer runs.
	 */
	private String[] sections;
	/**
	 * Appended after "and" in the raw contacts query, so it must be a complete SQL condition.
	 */
	private String accountSelection = "";
	/**
	 * Corner radius in pixels for photos; zero selects the 120 px default in processBitmap.
	 */
	private int mRound = 0;
	private Activity activity;

	public ContactListAdapter(Activity context, Fragment fragment, Cursor c, String selection) {
		// true asks CursorAdapter to requery automatically when the cursor's content changes.
		super(context, c, true);
		this.activity = context;
		this.accountSelection = selection;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder viewCache = (ViewHolder) view.getTag();
		// A view without a ViewHolder tag is left unbound.
		if (viewCache != null) {

			String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
			if (name == null) {
				name = "";
			}
			ArrayList<String> unformattedNumber = new ArrayList<String>();
			ArrayList<String> foramttedNumber = new ArrayList<String>();
			// Numbers are fetched by contact id; the formatted list holds the same numbers in the
			// same order, each passed through removeExtraParameterFromNumber.
			unformattedNumber.addAll(AppUtils.getContactNumbersFromId(
					cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID)), activity));
			for (String numberstring : unformattedNumber) {
				foramttedNumber.add(AppUtils.removeExtraParameterFromNumber(numberstring));
			}

			long contactid = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
			view.getId();

			viewCache.contactName.setText(name);

			// Only the first number is shown. With no numbers the number text view is cleared.
			if (unformattedNumber.size() >= 1) {
				viewCache.contactNumber.setText(unformattedNumber.get(0));
			} else {
				viewCache.contactNumber.setText("");
			}
			// The row layout carries the contact id as its plain tag, plus the name, both number
			// lists and the cursor position keyed by resource ids.
			viewCache.contactlistlayout.setTag(contactid);
			viewCache.contactlistlayout.setTag(R.id.id_name, name);
			viewCache.contactlistlayout.setTag(R.id.id_number, foramttedNumber);
			viewCache.contactlistlayout.setTag(R.id.id_unformatted_number, unformattedNumber);
			viewCache.contactlistlayout.setTag(R.id.id_position, cursor.getPosition());

			// LOAD USER IMAGE

			Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactid);
			// This stream is opened only to test whether the contact has a photo; null means none,
			// and the empty string of Uri.EMPTY then routes the row to the placeholder below.
			InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(activity.getContentResolver(), contactUri);
			Uri photoUri;
			if (is == null) {
				photoUri = Uri.EMPTY;
			} else {
				photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
			}

			try {
				if (photoUri.toString().length() > 0) {
					InputStream input = activity.getContentResolver().openInputStream(photoUri);
					Bitmap bm = BitmapFactory.decodeStream(input);
					input.close();

					viewCache.contactImage.setImageBitmap(processBitmap(bm));

				} else {
					viewCache.contactImage.setImageResource(R.drawable.placeholder);
				}
			} catch (Exception e) {
				e.printStackTrace();
				viewCache.contactImage.setImageResource(R.drawable.placeholder);
			}
			viewCache.contactImage.setScaleType(ImageView.ScaleType.FIT_XY);

		}
	}

	private Bitmap processBitmap(Bitmap bm) {

		int roundPixelSize;

		if (mRound == 0) {
			roundPixelSize = 120;
		} else {
			roundPixelSize = mRound;
		}

		// The output has the photo's size. The canvas is cleared to transparent and a rounded
		// rectangle is painted, then SRC_IN keeps photo pixels only where that rectangle was
		// drawn, so the corners stay transparent.
		Bitmap output = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bm.getWidth(), bm.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = roundPixelSize;
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bm, rect, rect, paint);

		return output;
	}

	private static class ViewHolder {
		public ImageView contactImage;
		public TextView contactName;
		public TextView contactNumber;
		public RelativeLayout contactlistlayout;

		public ViewHolder(View base) {
			this.contactImage = (ImageView) base.findViewById(R.id.userImage);
			this.contactName = (TextView) base.findViewById(R.id.contactName_textview);
			this.contactNumber = (TextView) base.findViewById(R.id.contactNumber_textview);
			this.contactlistlayout = (RelativeLayout) base.findViewById(R.id.contactlist_layout);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		View view = LayoutInflater.from(activity).inflate(R.layout.contact_row, null);
		ViewHolder viewCache = new ViewHolder(view);
		view.setTag(viewCache);

		return view;
	}

	@Override
	public int getPositionForSection(int section) {
		// Sections hold one entry per row, so section index and row position are the same number,
		// e.g. section 5 is row 5.
		return section;
	}

	@Override
	public int getSectionForPosition(int position) {
		return position;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	public void initalizeAlphabetIndexer(Cursor cursor) {
		int size = cursor.getCount();
		sections = new String[size];

		// Walks the cursor row by row and leaves it on the last row. Example: a contact named
		// "maria" yields the section "M".
		for (int i = 0; i < size; i++) {
			cursor.moveToPosition(i);
			String displayName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));

			// A contact with no name or an empty one gets an empty section.
			sections[i] = TextUtils.isEmpty(displayName) ? "" : displayName.substring(0, 1).toUpperCase();
		}
	}

	public String getContactAccount(Long id, ContentResolver contentResolver) {

		String account_type = "";
		Cursor rawContactsCursor = null;

		try {
			// Get raw contact id
			String where = ContactsContract.RawContacts.CONTACT_ID + "=? and " + accountSelection;
			String[] params = new String[] { String.valueOf(id) };
			String accountTypeName = ContactsContract.RawContacts.ACCOUNT_TYPE;
			String accountName = ContactsContract.RawContacts.ACCOUNT_NAME;
			rawContactsCursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] {
					accountName, accountTypeName }, where, params, null);
			// Only the first matching raw contact's account type is returned; no match or an
			// exception leaves the empty string.
			if (rawContactsCursor != null && rawContactsCursor.getCount() > 0) {
				rawContactsCursor.moveToFirst();
				account_type += rawContactsCursor
						.getString(rawContactsCursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));
				rawContactsCursor.close();
			}
		} catch (Exception e) {
			Log.v("error", e.getMessage());
		} finally {
			if (rawContactsCursor != null) {
				rawContactsCursor.close();
			}
		}

		return account_type;
	}

}
