/*
 * Stores, as an ORMLite row, an image path paired with an encryptedPath value, along with the
 * image's id, name and description. Both imageId and path are unique, so the table can't hold two
 * rows with the same image id or the same path.
 */
package com.elrezo.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class ImagePathBean
{
	public void setImageId(long mediaId)
	{
		this.imageId = mediaId;
	}

	public long getImageId()
	{
		return imageId;
	}

	public void setImageName(String imageName)
	{
		this.imageName = imageName;
	}

	public String getImageName()
	{
		return imageName;
	}

	public void setImageDescription(String imageDescription)
	{
		this.imageDescription = imageDescription;
	}

	public String getImageDescription()
	{
		return imageDescription;
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}
	public String getEncryptedPath()
	{
		return encryptedPath;
	}

	public void setEncryptedPath(String encryptedPath)
	{
		this.encryptedPath = encryptedPath;
	}
	
	@DatabaseField(generatedId = true)
	private int    _id;
	@DatabaseField(unique = true)
	private long   imageId;
	@DatabaseField(unique= true)
	private String path;
	@DatabaseField
	private String encryptedPath;
	@DatabaseField
	private String imageName;
	@DatabaseField
	private String imageDescription;

	/**
	 * Two beans are equal only when both path and encryptedPath match and the other bean's values
	 * are non-null. Two beans whose path is null are therefore not equal, and imageId, name and
	 * description play no part.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (o == null || !(o instanceof ImagePathBean))
			return false;

		ImagePathBean imageBean = (ImagePathBean) o;
		if (imageBean.path != null && imageBean.path.equals(path) && imageBean.encryptedPath != null && imageBean.encryptedPath.equals(encryptedPath ))
			return true;
		return false;
	}
}
