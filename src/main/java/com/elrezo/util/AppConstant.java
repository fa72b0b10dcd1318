/*
 * Holds process-wide constants: storage and preference names, intent action strings, and the
 * user-type codes.
 */
package com.elrezo.util;

import com.elrezo.asynctask.AddContactsBackToPhoneBook;
import com.elrezo.asynctask.DeleteCallLogTask;
import com.elrezo.asynctask.DeleteContactsFromPhoneBook;
import com.elrezo.asynctask.DeleteConversationTask;
import com.elrezo.asynctask.DeleteImageFromGalleryTask;
import com.elrezo.asynctask.RenameVideoToDataAsyncTask;
import com.elrezo.asynctask.SaveNewCallLogInDatabaseTask;
import com.elrezo.asynctask.SaveNewConversationTask;
import com.elrezo.asynctask.UpdateCallLogTask;
import com.elrezo.asynctask.UpdateContactsTask;
import com.elrezo.asynctask.UpdateConversationTask;

public class AppConstant {

	public static final String APP_PACKAGENAME = "com.app.invisiblelock";
	public static final String CLASSNAME = "invisiblelock";
	public static final String DATABASE_NAME = "invisiLock";
	public static final String IMAGE_FOLDER_NAME = "images";
	public static final String VIDEO_FOLDER_NAME = "videos";
	public static final String INVISI_SHARED_PREFS = "myinvisibleapppref";
	public static final int GRID_IMAGE_SIZE_DP = 120;
	public static final String FOLDER_NAME = ".InvisibleApp";
	public static final String MYFOLDER_NAME = "invisible_Lock";
	public static final String APP_VIDEOS_FOLDER_NAME = "Northwind";
	public static final String ENCRYPTION_DECRYPTION_KEY = "ENCRYPTION_KEY_PLACEHOLDER";
	public static final String ACTION_CREATE_PATTERN = "invisiblelock.create_pattern";
    public static final String ACTION_COMPARE_PATTERN = "invisiblelock.compare_pattern";

    /**
     * These are mutable static slots, one for each background task type, and they are shared
     * across the process. Nothing here assigns them, so each one stays null until it is set.
     */
    public static DeleteImageFromGalleryTask deleteImageFromGalleryTask;
    public static AddContactsBackToPhoneBook addContactsBackToPhoneBook;
    public static DeleteContactsFromPhoneBook deleteContactsFromPhoneBook;
    public static RenameVideoToDataAsyncTask renameVideoToDataAsyncTask;
    public static UpdateContactsTask updateContactsTask;
    public static SaveNewConversationTask saveNewConversationTask;
    public static UpdateConversationTask updateConversationTask;
    public static DeleteConversationTask deleteConversationTask;
    public static SaveNewCallLogInDatabaseTask saveNewCallLogInDatabaseTask;
    public static UpdateCallLogTask updateCallLogTask;
    public static DeleteCallLogTask deleteCallLogTask;

    /**
     * These codes are compared against the stored user type. For example, MoveVideosService skips
     * removing media entries when the user type equals MASTER.
     */
    public static final int MASTER = 1;
    public static final int GUEST = 2;


}
