package com.elrezo.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Hides a file by changing its extension to ".idata", restores it, and asks the media scanner to
 * rescan.
 */
public class VideoHelper {

	
	private Context context;

	public VideoHelper(Context context) {
		this.context = context;
	}

	public String renameFile(String orignalFilePath) {
		String fileNameWithoutExtension, newFilename;
		int indexSlash = orignalFilePath.lastIndexOf("/");
		String fileDirectry = orignalFilePath.substring(0, indexSlash);
		// The name keeps its leading "/". For example, "/sdcard/v/a.mp4" gives directory
		// "/sdcard/v", name "/a.mp4" and new name "/a.idata".
		String orignalFileName = orignalFilePath.substring(indexSlash, orignalFilePath.length());
		// Expects a dot after the last slash.
		int indexDot = orignalFilePath.lastIndexOf(".");	//File extension
		fileNameWithoutExtension = orignalFilePath.substring(indexSlash,indexDot);
		newFilename = fileNameWithoutExtension + ".idata";
		File from = new File(fileDirectry, orignalFileName);
		File to = new File(fileDirectry, newFilename);
		// The target path is returned whether or not the rename succeeded.
		from.renameTo(to);

		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(to)));
		return to.getAbsolutePath();
	}

	/**
	 * orignalExtension must include the dot, as getFileExtension returns it (for example ".mp4").
	 */
	public void renameFileToOrignal(String renamedFilePath, String orignalExtension) {
		String fileNameWithoutExtension, newFilename;
		int indexSlash = renamedFilePath.lastIndexOf("/");
		String fileDirectry = renamedFilePath.substring(0, indexSlash);
		String renamedFileName = renamedFilePath.substring(indexSlash, renamedFilePath.length());
		int indexDot = renamedFilePath.lastIndexOf(".");	//File extension
		fileNameWithoutExtension = renamedFilePath.substring(indexSlash,indexDot);
		newFilename = fileNameWithoutExtension + orignalExtension;
		File renamedFile = new File(fileDirectry, renamedFileName);
		File to = new File(fileDirectry, newFilename);

		try{
			renamedFile.renameTo(to);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(to)));
	}

	public String getRenameFilePath(String orignalFilePath){
		String fileNameWithoutExtension,newFilename;
		int indexSlash = orignalFilePath.lastIndexOf("/");
		String fileDirectry = orignalFilePath.substring(0, indexSlash);
		int indexDot = orignalFilePath.lastIndexOf(".");	//File extension
		fileNameWithoutExtension = orignalFilePath.substring(indexSlash,indexDot);
		newFilename = fileNameWithoutExtension + ".idata";

		// Gives the same path renameFile would return, without touching the disk.
		return fileDirectry + newFilename;

	}

	/**
	 * Returns everything from the last dot, including the dot.
	 */
	public String getFileExtension(String fileName) {
		return fileName.substring(fileName.lastIndexOf("."),fileName.length());
	}


}
