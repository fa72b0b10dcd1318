/*
 * Tests DatabaseHelper's save and fetch round trips for hidden items and the file encryption
 * helper directly, without any UI. Before each test TestSupport.resetDatabase runs and only then
 * is the helper instance taken. Each check writes beans through a save method and reads the same
 * fields back through the matching fetch method.
 */
package com.elrezo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.elrezo.bean.CallLogDetailsBean;
import com.elrezo.bean.ConversationBean;
import com.elrezo.bean.DataSetBean;
import com.elrezo.bean.HiddenVideoBean;
import com.elrezo.bean.ImagePathBean;
import com.elrezo.bean.MMSBean;
import com.elrezo.bean.RawContactsBean;
import com.elrezo.bean.SMSBean;
import com.elrezo.bean.SelectedAppBean;
import com.elrezo.databasehelper.DatabaseHelper;
import com.elrezo.helpers.EncryptionDecryptionHelper;
import com.elrezo.util.AppConstant;

/** The data every hide job rests on: the app's own tables, and its file encryption. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private DatabaseHelper db;

	@Before
	public void freshDatabase() {
		// Reset comes before getInstance so the instance taken here works on the reset database.
		TestSupport.resetDatabase();
		db = DatabaseHelper.getInstance(context);
	}

	@Test
	public void hiddenItemsAreStoredAndReadBack() {
		ImagePathBean image = new ImagePathBean();
		image.setPath("/sdcard/DCIM/a.jpg");
		image.setEncryptedPath("/data/images/a.jpg");
		db.saveImagePathInfoBeanList(Collections.singletonList(image));
		assertEquals("/data/images/a.jpg", db.getImagePathBeanList().get(0).getEncryptedPath());

		HiddenVideoBean video = new HiddenVideoBean();
		video.setPath("/sdcard/DCIM/v.mp4");
		video.setRenamedFilePath("/data/videos/v.data");
		db.saveHiddenVideoBeanList(Collections.singletonList(video));
		assertEquals("/data/videos/v.data", db.getHiddenVideoBeanList().get(0).getRenamedFilePath());

		RawContactsBean contact = new RawContactsBean();
		contact.setContactId(7);
		DataSetBean phone = new DataSetBean();
		phone.setMimeType("vnd.android.cursor.item/phone_v2");
		phone.setData1("555 1234");
		phone.setData15(new byte[] { 1, 2 });
		// The trailing 1 is the same value that stores a call row below; the next test shows 0
		// removing one.
		db.saveContactData(contact, Collections.singletonList(phone), 1);
		RawContactsBean stored = db.fetchRawContactsBeandata().get(0);
		DataSetBean storedPhone = db.fetchDataSetList(stored).get(0);
		assertEquals("555 1234", storedPhone.getData1());
		// Byte arrays are compared by content with assertArrayEquals, since equals on arrays
		// compares identity.
		assertArrayEquals(new byte[] { 1, 2 }, storedPhone.getData15());

		CallLogDetailsBean call = new CallLogDetailsBean();
		call.setNumber("5551234");
		call.setDate(1000L);
		db.savecallListDetailBeanList(call, 1);
		assertEquals("5551234", db.fetchCallLogInfoBeandata().get(0).getNumber());

		ConversationBean conversation = new ConversationBean();
		conversation.setThread_id(3);
		conversation.setNumber("5551234");
		SMSBean sms = new SMSBean();
		sms.setBody("hello");
		sms.setDate(2000L);
		// The lists are wrapped in ArrayList to match the parameter types; singletonList alone
		// would not fit them.
		db.saveConversationBean(conversation, new ArrayList<SMSBean>(Collections.singletonList(sms)), new ArrayList<MMSBean>(), 1);
		ConversationBean storedConversation = db.fetchConversationBean().get(0);
		assertEquals(3, storedConversation.getThread_id());
		// The stored conversation comes back with its SMS list filled in.
		assertEquals("hello", storedConversation.getSmsBeanList().iterator().next().getBody());

		SelectedAppBean app = new SelectedAppBean();
		app.setPackageName("org.example.notes");
		app.setAppName("Notes");
		app.setChecked(true);
		db.saveSelectedAppBeanList(Collections.singletonList(app));
		// A saved checked app counts as hidden; a package never saved does not.
		assertTrue(db.isThisAppHidden("org.example.notes"));
		assertFalse(db.isThisAppHidden("org.example.other"));
	}

	@Test
	public void uncheckingACallReadFromThePhoneRemovesItsStoredRow() {
		// Two separate beans share only the date 1000; saving one with 1 and the other with 0
		// empties the table, so removal matches the stored row by what the beans share.
		CallLogDetailsBean stored = new CallLogDetailsBean(), fromPhone = new CallLogDetailsBean();
		stored.setDate(1000L);
		fromPhone.setDate(1000L);
		db.savecallListDetailBeanList(stored, 1);
		db.savecallListDetailBeanList(fromPhone, 0);
		assertTrue(db.fetchCallLogInfoBeandata().isEmpty());
	}

	@Test
	public void encryptedFileDecryptsToTheSameBytesOnlyWithItsPassword() throws Exception {
		File dir = context.getFilesDir();
		File plain = new File(dir, "plain"), encrypted = new File(dir, "encrypted"), decrypted = new File(dir, "decrypted");
		// A varying pattern, e.g. 0, 31, 62, so equal plain and cipher bytes cannot pass by
		// chance.
		byte[] bytes = new byte[20000];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) (i * 31);
		Files.write(plain.toPath(), bytes);
		EncryptionDecryptionHelper.encrypt(AppConstant.ENCRYPTION_DECRYPTION_KEY, new FileInputStream(plain), new FileOutputStream(encrypted));
		// copyOf trims or zero-pads the encrypted bytes to 20000, so the check runs on equal
		// lengths.
		assertFalse(Arrays.equals(bytes, Arrays.copyOf(Files.readAllBytes(encrypted.toPath()), bytes.length)));
		EncryptionDecryptionHelper.decrypt(AppConstant.ENCRYPTION_DECRYPTION_KEY, new FileInputStream(encrypted), new FileOutputStream(decrypted));
		assertArrayEquals(bytes, Files.readAllBytes(decrypted.toPath()));
		try {
			// Either outcome passes: the call throws, or the output differs from the input.
			EncryptionDecryptionHelper.decrypt("another password", new FileInputStream(encrypted), new FileOutputStream(decrypted));
			assertFalse(Arrays.equals(bytes, Files.readAllBytes(decrypted.toPath())));
		} catch (Exception wrongPassword) {
			// a wrong key usually fails the padding check
		}
	}
}
