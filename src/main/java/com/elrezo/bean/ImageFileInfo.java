/*
 * Carries one image's path, name, description and id between Android components as a Parcelable,
 * with equality based on path and id. It has no database annotations, so it exists only in memory.
 */
package com.elrezo.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class ImageFileInfo implements Parcelable {
	@Override
	public int describeContents() {
		return 0;
	}
	public String imagePath;
		public String imageName;
		public String imageDescription;
		public long   imageId;
		

		public ImageFileInfo() {
		}
		
		/**
		 * Must read fields in the same order writeToParcel writes them: imageId, imagePath,
		 * imageName, imageDescription.
		 */
		private ImageFileInfo(Parcel in) {
			imageId = in.readLong();
			imagePath = in.readString();
			imageName = in.readString();
			imageDescription = in.readString();
		}
		
		@Override
		public boolean equals(Object o) {
			if(o == null || !(o instanceof ImageFileInfo)) {
				return super.equals(o);
			}
			ImageFileInfo mediaFile = (ImageFileInfo) o;
			return TextUtils.equals(mediaFile.imagePath, imagePath) && mediaFile.imageId == imageId;
		}
		
		@Override
		public int hashCode() {
			// Folds the 64-bit id into an int by XOR-ing its high and low halves. For imageId 5
			// and a null path, the result is 31*0+5 = 5.
			return 31 * (imagePath == null ? 0 : imagePath.hashCode()) + (int) (imageId ^ (imageId >>> 32));
		}
		
		
		@Override
		public String toString() {
			// Returns the path itself, or Object's default text when path is null.
			return imagePath == null ? super.toString() : imagePath;
		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeLong(imageId);
			dest.writeString(imagePath);
			dest.writeString(imageName);
			dest.writeString(imageDescription);
		}
		
		public static final Parcelable.Creator<ImageFileInfo> CREATOR = new Parcelable.Creator<ImageFileInfo>() {
	        public ImageFileInfo createFromParcel(Parcel source) {
	            return new ImageFileInfo(source);
	        }

			@Override
			public ImageFileInfo[] newArray(int size) {
				return new ImageFileInfo[size];
			}
	    };
	}
