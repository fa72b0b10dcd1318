/*
 * Groups one text view, one checkbox and one image view in package-private fields.
 */
package com.elrezo.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class Holder {

	TextView textView;
	CheckBox checkBox;
	ImageView imageView;

}
