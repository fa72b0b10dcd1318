/*
 * Keeps the app's local SQLite store through ORMLite. One shared helper instance creates twelve
 * tables on first open, and drops and recreates all of them when the version changes. Each table
 * gets a lazily cached checked Dao and a RuntimeExceptionDao; the data methods use the runtime one
 * and filter with QueryBuilder on column names given as strings, which must match the bean
 * mappings. Most methods catch database errors, print them and return null, false, or an empty or
 * partial result instead of throwing. Conversations hold SMS and MMS rows, MMS rows hold part and
 * address rows, and raw contacts hold data-set rows. These children are written by adding them to
 * the collection of a parent read from the DAO, and are read back into detached copies with plain
 * lists.
 */
package com.elrezo.databasehelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.elrezo.bean.AddressBean;
import com.elrezo.bean.CallLogDetailsBean;
import com.elrezo.bean.ContactHiddenDataBean;
import com.elrezo.bean.ConversationBean;
import com.elrezo.bean.DataSetBean;
import com.elrezo.bean.HiddenVideoBean;
import com.elrezo.bean.ImagePathBean;
import com.elrezo.bean.MMSBean;
import com.elrezo.bean.PartBean;
import com.elrezo.bean.RawContactsBean;
import com.elrezo.bean.SMSBean;
import com.elrezo.bean.SelectedAppBean;
import com.elrezo.util.AppUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Single access point to the database file named in the constructor; callers use getInstance and
 * then the DAO getters or the data methods. Every DAO field starts null and is filled on first
 * use, so each DAO is built at most once per helper instance.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Passed to the open helper; raising it makes the platform call onUpgrade, which wipes every
	 * table listed there.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Shared instance created by getInstance and returned on every later call.
	 */
	private static DatabaseHelper databaseHelper;
	/**
	 * Checked and runtime DAOs for the same table are cached in separate fields, so both kinds can
	 * be alive for one table at once.
	 */
	private Dao<ImagePathBean, Integer> pathBeanDao = null;
	private RuntimeExceptionDao<ImagePathBean, Integer> pathBeanRuntimeDao = null;

	private Dao<ContactHiddenDataBean, Integer> contactHiddenDataBeanDao = null;
	private RuntimeExceptionDao<ContactHiddenDataBean, Integer> contactHiddenDataRuntimeDao = null;

	private Dao<SelectedAppBean, Integer> selectedAppBeanDao = null;
	private RuntimeExceptionDao<SelectedAppBean, Integer> SelectedAppBeanRuntimeDao = null;

	private Dao<CallLogDetailsBean, Integer> callLogDetailsBeanDao = null;
	private RuntimeExceptionDao<CallLogDetailsBean, Integer> CallLogDetailsBeanRuntimeDao = null;

	private Dao<HiddenVideoBean, Integer> hiddenVideoBeanDao = null;
	private RuntimeExceptionDao<HiddenVideoBean, Integer> hiddenVideoBeanRuntimeDao = null;

	private Dao<RawContactsBean, Integer> rawContactsBeanDao = null;
	private RuntimeExceptionDao<RawContactsBean, Integer> rawContactsBeanRuntimeDao = null;

	private Dao<DataSetBean, Integer> dataSetBeanDao = null;
	private RuntimeExceptionDao<DataSetBean, Integer> dataSetBeanRuntimeDao = null;

	private Dao<SMSBean, Integer> smsBeanDao = null;
	private RuntimeExceptionDao<SMSBean, Integer> SMSBeanRuntimeDao = null;

	private Dao<MMSBean, Integer> mmsBeanDao = null;
	private RuntimeExceptionDao<MMSBean, Integer> MMSBeanRuntimeDao = null;

	private Dao<PartBean, Integer> partBeanDao = null;
	private RuntimeExceptionDao<PartBean, Integer> PartBeanRuntimeDao = null;

	private Dao<ConversationBean, Integer> conversationBeanDao = null;
	private RuntimeExceptionDao<ConversationBean, Integer> ConversationBeanRuntimeDao = null;

	private Dao<AddressBean, Integer> addressBeanDao = null;
	private RuntimeExceptionDao<AddressBean, Integer> AddressBeanRuntimeDao = null;

	/**
	 * Private, so instances come only from getInstance; the file name is fixed and no cursor
	 * factory is given.
	 */
	private DatabaseHelper(Context context) {
		super(context, "invisiLock", null, DATABASE_VERSION);
	}

	/**
	 * Builds the helper with the given context on the first call and returns that same object
	 * afterwards; contexts passed on later calls are not used.
	 */
	public static DatabaseHelper getInstance(Context context) {
		if (databaseHelper == null) {
			databaseHelper = new DatabaseHelper(context);
		}
		return databaseHelper;
	}

	/**
	 * Runs when the database file is first created. A table creation failure is rethrown
	 * unchecked, so opening the database fails rather than going on with missing tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, ImagePathBean.class);
			TableUtils.createTable(connectionSource,
					ContactHiddenDataBean.class);
			TableUtils.createTable(connectionSource, SelectedAppBean.class);
			TableUtils.createTable(connectionSource, CallLogDetailsBean.class);
			TableUtils.createTable(connectionSource, HiddenVideoBean.class);
			TableUtils.createTable(connectionSource, RawContactsBean.class);
			TableUtils.createTable(connectionSource, DataSetBean.class);
			TableUtils.createTable(connectionSource, SMSBean.class);
			TableUtils.createTable(connectionSource, MMSBean.class);
			TableUtils.createTable(connectionSource, PartBean.class);
			TableUtils.createTable(connectionSource, ConversationBean.class);
			TableUtils.createTable(connectionSource, AddressBean.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Drops every table and rebuilds them, so no stored data survives a version change; oldVersion
	 * and newVersion are not consulted. The true flag makes each drop ignore errors, such as a
	 * table that does not exist.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			TableUtils.dropTable(connectionSource, ImagePathBean.class, true);
			TableUtils.dropTable(connectionSource, ContactHiddenDataBean.class,
					true);
			TableUtils.dropTable(connectionSource, SelectedAppBean.class, true);
			TableUtils.dropTable(connectionSource, CallLogDetailsBean.class,
					true);
			TableUtils.dropTable(connectionSource, HiddenVideoBean.class, true);
			TableUtils.dropTable(connectionSource, RawContactsBean.class, true);
			TableUtils.dropTable(connectionSource, DataSetBean.class, true);
			TableUtils.dropTable(connectionSource, SMSBean.class, true);
			TableUtils.dropTable(connectionSource, MMSBean.class, true);
			TableUtils.dropTable(connectionSource, PartBean.class, true);
			TableUtils.dropTable(connectionSource, ConversationBean.class, true);
			TableUtils.dropTable(connectionSource, AddressBean.class, true);
			// The one-argument onCreate is the ORMLite helper form that obtains the connection
			// source and calls the two-argument onCreate above.
			onCreate(db);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * The checked DAO getters fetch the DAO from the helper on the first call and return the
	 * cached one afterwards; a failure reaches the caller as SQLException.
	 */
	public Dao<ImagePathBean, Integer> getPathBeanDao() throws SQLException {
		if (pathBeanDao == null) {
			pathBeanDao = getDao(ImagePathBean.class);
		}
		return pathBeanDao;
	}

	public Dao<ContactHiddenDataBean, Integer> getContactHiddenDataBeanDao()
			throws SQLException {
		if (contactHiddenDataBeanDao == null) {
			contactHiddenDataBeanDao = getDao(ContactHiddenDataBean.class);
		}
		return contactHiddenDataBeanDao;
	}

	public Dao<SelectedAppBean, Integer> getSelectedAppBeanDao()
			throws SQLException {
		if (selectedAppBeanDao == null) {
			selectedAppBeanDao = getDao(SelectedAppBean.class);
		}
		return selectedAppBeanDao;
	}

	public Dao<CallLogDetailsBean, Integer> getCallLogDetailBeanDao()
			throws SQLException {
		if (callLogDetailsBeanDao == null) {
			callLogDetailsBeanDao = getDao(CallLogDetailsBean.class);
		}
		return callLogDetailsBeanDao;
	}

	public Dao<HiddenVideoBean, Integer> getHiddenVideoBeanDao()
			throws SQLException {
		if (hiddenVideoBeanDao == null) {
			hiddenVideoBeanDao = getDao(HiddenVideoBean.class);
		}
		return hiddenVideoBeanDao;
	}

	public Dao<RawContactsBean, Integer> getRawContactsBeanDao()
			throws SQLException {
		if (rawContactsBeanDao == null) {
			rawContactsBeanDao = getDao(RawContactsBean.class);
		}
		return rawContactsBeanDao;
	}

	public Dao<DataSetBean, Integer> getDataSetBeanDao() throws SQLException {

		if (dataSetBeanDao == null) {
			dataSetBeanDao = getDao(DataSetBean.class);
		}
		return dataSetBeanDao;
	}

	public Dao<SMSBean, Integer> getSMSBeanDao() throws SQLException {
		if (smsBeanDao == null) {
			smsBeanDao = getDao(SMSBean.class);
		}
		return smsBeanDao;
	}

	public Dao<MMSBean, Integer> getMMSBeanDao() throws SQLException {
		if (mmsBeanDao == null) {
			mmsBeanDao = getDao(MMSBean.class);
		}
		return mmsBeanDao;
	}

	public Dao<PartBean, Integer> getPartBeanDao() throws SQLException {
		if (partBeanDao == null) {
			partBeanDao = getDao(PartBean.class);
		}
		return partBeanDao;
	}

	public Dao<ConversationBean, Integer> getConversationBeanDao()
			throws SQLException {
		if (conversationBeanDao == null) {
			conversationBeanDao = getDao(ConversationBean.class);
		}
		return conversationBeanDao;
	}

	public Dao<AddressBean, Integer> getAddressBeanDao() throws SQLException {
		if (addressBeanDao == null) {
			addressBeanDao = getDao(AddressBean.class);
		}
		return addressBeanDao;
	}

	/**
	 * The runtime DAO getters use the same lazy pattern but return a RuntimeExceptionDao, whose
	 * operations rethrow SQLException as an unchecked RuntimeException. Every data method below
	 * goes through these.
	 */
	public RuntimeExceptionDao<ImagePathBean, Integer> getImagePathBeanDataDao() {
		if (pathBeanRuntimeDao == null) {
			pathBeanRuntimeDao = getRuntimeExceptionDao(ImagePathBean.class);
		}
		return pathBeanRuntimeDao;
	}

	public RuntimeExceptionDao<ContactHiddenDataBean, Integer> getContactHiddenDataRuntimeDao() {
		if (contactHiddenDataRuntimeDao == null) {
			contactHiddenDataRuntimeDao = getRuntimeExceptionDao(ContactHiddenDataBean.class);
		}
		return contactHiddenDataRuntimeDao;
	}

	public RuntimeExceptionDao<SelectedAppBean, Integer> getSelectedAppBeanDataDao() {
		if (SelectedAppBeanRuntimeDao == null) {
			SelectedAppBeanRuntimeDao = getRuntimeExceptionDao(SelectedAppBean.class);
		}
		return SelectedAppBeanRuntimeDao;
	}

	public RuntimeExceptionDao<CallLogDetailsBean, Integer> getCallLogRuntimeExceptionDao() {
		if (CallLogDetailsBeanRuntimeDao == null) {
			CallLogDetailsBeanRuntimeDao = getRuntimeExceptionDao(CallLogDetailsBean.class);
		}
		return CallLogDetailsBeanRuntimeDao;
	}

	public RuntimeExceptionDao<HiddenVideoBean, Integer> getHiddenVideoBeanRuntimeDao() {
		if (hiddenVideoBeanRuntimeDao == null) {
			hiddenVideoBeanRuntimeDao = getRuntimeExceptionDao(HiddenVideoBean.class);
		}
		return hiddenVideoBeanRuntimeDao;
	}

	public RuntimeExceptionDao<RawContactsBean, Integer> getRawContactsBeanRuntimeDao() {
		if (rawContactsBeanRuntimeDao == null) {
			rawContactsBeanRuntimeDao = getRuntimeExceptionDao(RawContactsBean.class);
		}
		return rawContactsBeanRuntimeDao;
	}

	public RuntimeExceptionDao<DataSetBean, Integer> getDataSetBeanRuntimeDao() {
		if (dataSetBeanRuntimeDao == null) {
			dataSetBeanRuntimeDao = getRuntimeExceptionDao(DataSetBean.class);
		}
		return dataSetBeanRuntimeDao;
	}

	public RuntimeExceptionDao<SMSBean, Integer> getSMSBeanRuntimeExceptionDao() {
		if (SMSBeanRuntimeDao == null) {
			SMSBeanRuntimeDao = getRuntimeExceptionDao(SMSBean.class);
		}
		return SMSBeanRuntimeDao;
	}

	public RuntimeExceptionDao<MMSBean, Integer> getMMSBeanRuntimeExceptionDao() {
		if (MMSBeanRuntimeDao == null) {
			MMSBeanRuntimeDao = getRuntimeExceptionDao(MMSBean.class);
		}
		return MMSBeanRuntimeDao;
	}

	public RuntimeExceptionDao<PartBean, Integer> getPartBeanRuntimeExceptionDao() {
		if (PartBeanRuntimeDao == null) {
			PartBeanRuntimeDao = getRuntimeExceptionDao(PartBean.class);
		}
		return PartBeanRuntimeDao;
	}

	public RuntimeExceptionDao<ConversationBean, Integer> getConversationBeanRuntimeExceptionDao() {
		if (ConversationBeanRuntimeDao == null) {
			ConversationBeanRuntimeDao = getRuntimeExceptionDao(ConversationBean.class);
		}
		return ConversationBeanRuntimeDao;
	}

	public RuntimeExceptionDao<AddressBean, Integer> getAddressBeanRuntimeExceptionDao() {
		if (AddressBeanRuntimeDao == null) {
			AddressBeanRuntimeDao = getRuntimeExceptionDao(AddressBean.class);
		}
		return AddressBeanRuntimeDao;
	}

	/**
	 * Inserts each bean as a new row without checking for an existing path, so saving the same
	 * list twice stores duplicates. A failing insert is printed and the loop goes on with the next
	 * bean.
	 */
	public void saveImagePathInfoBeanList(List<ImagePathBean> pathBeanList) {

		RuntimeExceptionDao<ImagePathBean, Integer> dao = getImagePathBeanDataDao();
		for (ImagePathBean pathBean : pathBeanList) {
			try {
				dao.create(pathBean);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * A QueryBuilder with no where clause selects every row. Returns null, not an empty list, if
	 * the query throws.
	 */
	public List<ImagePathBean> getImagePathBeanList() {
		List<ImagePathBean> list = null;
		RuntimeExceptionDao<ImagePathBean, Integer> dao = getImagePathBeanDataDao();
		QueryBuilder<ImagePathBean, Integer> uQb = dao.queryBuilder();
		try {
			list = uQb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Deletes every row whose path equals each given string. The builder is reused, and each
	 * where() call starts a fresh clause, so each pass filters on its own path only. A failing
	 * path is printed and skipped.
	 */
	public void deleteImagePathOfUnhiddenBeans(List<String> path) {
		RuntimeExceptionDao<ImagePathBean, Integer> dao = getImagePathBeanDataDao();
		QueryBuilder<ImagePathBean, Integer> uQb = dao.queryBuilder();
		for (int i = 0; i < path.size(); i++) {
			try {
				uQb.where().eq("path", path.get(i));
				List<ImagePathBean> imagePathBeanList = uQb.query();
				dao.delete(imagePathBeanList);

			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * For each path, adds only the first matching row; a path with no row adds nothing, so the
	 * result can be shorter than the input. For paths a, b, c where only a and c are stored, the
	 * result holds the row for a, then the row for c.
	 */
	public List<ImagePathBean> fetchImagePathBeanThroughPath(List<String> path) {
		RuntimeExceptionDao<ImagePathBean, Integer> dao = getImagePathBeanDataDao();
		QueryBuilder<ImagePathBean, Integer> uQb = dao.queryBuilder();
		List<ImagePathBean> imagepathPathBeansList = new ArrayList<ImagePathBean>();
		for (int i = 0; i < path.size(); i++) {
			try {
				uQb.where().eq("path", path.get(i));

				List<ImagePathBean> imagePathBeans = uQb.query();

				if (imagePathBeans != null && imagePathBeans.size() > 0)
					imagepathPathBeansList.add(imagePathBeans.get(0));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return imagepathPathBeansList;

	}

	/**
	 * Every hidden-contact row with no filter; errors come out unchecked from the runtime DAO.
	 */
	public List<ContactHiddenDataBean> fetchHiddenConatctDataBean() {
		RuntimeExceptionDao<ContactHiddenDataBean, Integer> dao = getContactHiddenDataRuntimeDao();
		return dao.queryForAll();
	}

	/**
	 * Upserts on the pair ContactId and phoneNumber. When a row exists, only its three flags (text
	 * message, call list, contact list) are copied from the argument and saved, and its other
	 * stored fields stay as they were. Otherwise the argument itself is inserted.
	 */
	public void addOrUpdateContactDetails(ContactHiddenDataBean contactbean) {
		RuntimeExceptionDao<ContactHiddenDataBean, Integer> dao = getContactHiddenDataRuntimeDao();
		QueryBuilder<ContactHiddenDataBean, Integer> uQb = dao.queryBuilder();
		try {
			uQb.where().eq("ContactId", contactbean.getContactId()).and()
					.eq("phoneNumber", contactbean.getPhoneNumber());
			List<ContactHiddenDataBean> contactDataBeanslist = uQb.query();

			if (contactDataBeanslist != null && contactDataBeanslist.size() > 0) {
				ContactHiddenDataBean contactDataBean = contactDataBeanslist
						.get(0);
				contactDataBean.setTextMessage(contactbean.getTextMessage());
				contactDataBean.setCallList(contactbean.getCallList());
				contactDataBean.setContactList(contactbean.getContactList());
				dao.update(contactDataBean);
			} else {
				dao.create(contactbean);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes every row for the contact id, whatever its phone number. addOrUpdateContactDetails,
	 * by contrast, keys on both.
	 */
	public void deleteUnLockedDataFromContactBean(long contactId) {
		RuntimeExceptionDao<ContactHiddenDataBean, Integer> dao = getContactHiddenDataRuntimeDao();
		QueryBuilder<ContactHiddenDataBean, Integer> uQb = dao.queryBuilder();
		try {
			uQb.where().eq("ContactId", contactId);
			List<ContactHiddenDataBean> contactHiddenDataBeanList = uQb.query();
			dao.delete(contactHiddenDataBeanList);

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * All rows for the contact id, or null if the query throws.
	 */
	public List<ContactHiddenDataBean> fetchContactSavedInfo(long contactId) {
		List<ContactHiddenDataBean> list = null;
		RuntimeExceptionDao<ContactHiddenDataBean, Integer> dao = getContactHiddenDataRuntimeDao();
		QueryBuilder<ContactHiddenDataBean, Integer> uQb = dao.queryBuilder();
		try {
			uQb.where().eq("ContactId", contactId);
			list = uQb.query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;

	}

	/**
	 * Upserts each app by packageName. An existing first match gets only its isChecked value
	 * replaced, and a package with no row is inserted as given. The shared builder is filtered
	 * again on every pass.
	 */
	public void saveSelectedAppBeanList(List<SelectedAppBean> beans) {
		RuntimeExceptionDao<SelectedAppBean, Integer> dao = getSelectedAppBeanDataDao();
		QueryBuilder<SelectedAppBean, Integer> uQb = dao.queryBuilder();
		for (SelectedAppBean bean : beans) {
			try {
				uQb.where().eq("packageName", bean.getPackageName());
				List<SelectedAppBean> selectedAppBeanList = uQb.query();
				if (selectedAppBeanList != null && selectedAppBeanList.size() > 0) {
					SelectedAppBean selectedAppBean = selectedAppBeanList.get(0);
					selectedAppBean.setChecked(bean.isChecked());
					dao.update(selectedAppBean);
				} else {

					dao.create(bean);
				}

			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * All stored app rows, checked or not.
	 */
	public List<SelectedAppBean> fetchSelectedAppBeandata() {
		RuntimeExceptionDao<SelectedAppBean, Integer> dao = getSelectedAppBeanDataDao();
		return dao.queryForAll();
	}

	/**
	 * True only when a row for the package is marked checked; a missing row, an unchecked row or a
	 * query error all give false.
	 */
	public boolean isThisAppHidden(String packageName) {
		RuntimeExceptionDao<SelectedAppBean, Integer> dao = getSelectedAppBeanDataDao();
		QueryBuilder<SelectedAppBean, Integer> uQb = dao.queryBuilder();
		List<SelectedAppBean> selectedAppBeanList = null;
		try {
			uQb.where().eq("packageName", packageName).and().eq("isChecked", true);
			selectedAppBeanList = uQb.query();
			if (selectedAppBeanList.size() > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Rows with isChecked true; null if the query fails.
	 */
	public List<SelectedAppBean> fetchHiddenAppBeandata() {
		List<SelectedAppBean> selectedAppBeanList = null;
		RuntimeExceptionDao<SelectedAppBean, Integer> dao = getSelectedAppBeanDataDao();
		QueryBuilder<SelectedAppBean, Integer> uQb = dao.queryBuilder();
		try {
			uQb.where().eq("isChecked", true);
			selectedAppBeanList = uQb.query();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return selectedAppBeanList;
	}

	/**
	 * Deletes the given beans by their stored ids. Nothing is caught here, so a failure reaches
	 * the caller as a RuntimeException from the runtime DAO.
	 */
	public void deleteHiddenAppBeandata(
			List<SelectedAppBean> selectedAppBeanList) {
		RuntimeExceptionDao<SelectedAppBean, Integer> dao = getSelectedAppBeanDataDao();
		dao.delete(selectedAppBeanList);
	}

	/**
	 * Status 1 saves the call entry and any other value removes it. The date column is the match
	 * key. With status 1, an existing row with the same date has its fields overwritten from the
	 * argument and is updated; otherwise the argument is inserted. For example, a second save of a
	 * call with date 1700 rewrites the first row instead of adding another.
	 */
	public void savecallListDetailBeanList(CallLogDetailsBean bean, int checkedUncheckedStatus) {
		RuntimeExceptionDao<CallLogDetailsBean, Integer> dao = getCallLogRuntimeExceptionDao();
		try {
			if (checkedUncheckedStatus == 1) {
				QueryBuilder<CallLogDetailsBean, Integer> uQb = dao
						.queryBuilder();
				try {

					uQb.where().eq("date", bean.getDate());
					List<CallLogDetailsBean> callLogDetailsBeanList = uQb.query();

					if (callLogDetailsBeanList != null
							&& callLogDetailsBeanList.size() > 0) {
						CallLogDetailsBean callLogBean = callLogDetailsBeanList
								.get(0);
						callLogBean.setCahed_name(bean.getCahed_name());
						callLogBean.setCahed_number_label(bean
								.getCahed_number_label());
						callLogBean.setCahed_number_type(bean
								.getCahed_number_type());
						callLogBean.setContent_item_type(bean
								.getContent_item_type());
						callLogBean.setContent_type(bean.getContnet_type());
						callLogBean.setDate(bean.getDate());
						callLogBean.setDuration(bean.getDuration());
						callLogBean.setIs_read(bean.getIs_read());
						callLogBean.setNumber(bean.getNumber());
						callLogBean.setType(bean.getType());
						dao.update(callLogBean);
					} else {
						dao.create(bean);
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} else {
				QueryBuilder<CallLogDetailsBean, Integer> uQb = dao
						.queryBuilder();
				try {
					uQb.where().eq("date", bean.getDate());
					List<CallLogDetailsBean> callLogDetailsBeanList = uQb.query();
					if (callLogDetailsBeanList != null
							&& callLogDetailsBeanList.size() > 0) {

						// The row found by the query is deleted: the passed bean may come from the
						// phone's call log and carry no stored id.
						dao.delete(callLogDetailsBeanList.get(0));

					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

		catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * All stored call-log rows.
	 */
	public List<CallLogDetailsBean> fetchCallLogInfoBeandata() {
		RuntimeExceptionDao<CallLogDetailsBean, Integer> dao = getCallLogRuntimeExceptionDao();
		return dao.queryForAll();
	}

	/**
	 * Matches rows whose number ends with the raw input (leading % wildcard) or matches the form
	 * built by the AppUtils helpers, which is used as a LIKE pattern as it is. For input 5551234,
	 * a stored +15551234 matches the first pattern. Returns null if anything throws, the number
	 * helpers included.
	 */
	public List<CallLogDetailsBean> fetchNewCallLogByNumber(
			String unformattedNumber) {
		List<CallLogDetailsBean> list = null;
		RuntimeExceptionDao<CallLogDetailsBean, Integer> dao = getCallLogRuntimeExceptionDao();
		QueryBuilder<CallLogDetailsBean, Integer> uQb = dao.queryBuilder();

		try {
			String number = AppUtils.formatToQuerySearchNumber(AppUtils
					.removeExtraParameterFromNumber(unformattedNumber));
			uQb.where().like("number", "%" + unformattedNumber).or()
					.like("number", number);
			list = uQb.query();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;

	}

	/**
	 * Rows whose date is greater than or equal to the argument, so a row at exactly that date is
	 * included; null on failure.
	 */
	public List<CallLogDetailsBean> fetchNewCallLogByDate(long date) {
		List<CallLogDetailsBean> list = null;
		RuntimeExceptionDao<CallLogDetailsBean, Integer> dao = getCallLogRuntimeExceptionDao();
		QueryBuilder<CallLogDetailsBean, Integer> uQb = dao.queryBuilder();

		try {
			uQb.where().ge("date", date);
			list = uQb.query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns true when a row has callList = 1 and its phoneNumber or unformattedPhoneNumber
	 * matches either %raw (a suffix match on the raw input) or the normalized form. Any error,
	 * including one from the number helpers, gives false.
	 */
	public boolean checkPhoneNumber_for_callLog_is_Hidden_or_not(
			String phoneNumber) {

		RuntimeExceptionDao<ContactHiddenDataBean, Integer> dao = getContactHiddenDataRuntimeDao();
		QueryBuilder<ContactHiddenDataBean, Integer> uQb = dao.queryBuilder();
		List<ContactHiddenDataBean> contactHiddenDataBeansCall = null;

		try {
			String number = AppUtils.formatToQuerySearchNumber(AppUtils
					.removeExtraParameterFromNumber(phoneNumber));
			// The or-chain is built on the same Where and and() then joins it with the callList
			// test. As a result the flag must hold together with any one of the four number
			// patterns.
			Where<ContactHiddenDataBean, Integer> where = uQb.where();
			where.and(where.eq("callList", 1),
					where.like("phoneNumber", "%" + phoneNumber).or()
							.like("phoneNumber", number).or()
							.like("unformattedPhoneNumber", "%" + phoneNumber)
							.or().like("unformattedPhoneNumber", number));
			contactHiddenDataBeansCall = uQb.query();
			if (contactHiddenDataBeansCall.size() > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns a map with keys textMessage, callList and contactList, each holding the rows with
	 * that flag set to 1. The builder is reused and each where() replaces the earlier filter, so
	 * the three queries do not combine. If any query fails, the whole map is dropped and null is
	 * returned rather than a partial map.
	 */
	public HashMap<String, List<ContactHiddenDataBean>> fetchBeansOfHiddenSmsContactsandCallLogs() {
		HashMap<String, List<ContactHiddenDataBean>> combinedPhoneListMap = null;
		RuntimeExceptionDao<ContactHiddenDataBean, Integer> dao = getContactHiddenDataRuntimeDao();
		QueryBuilder<ContactHiddenDataBean, Integer> uQb = dao.queryBuilder();
		List<ContactHiddenDataBean> contactHiddenDataBeansText = null;
		List<ContactHiddenDataBean> contactHiddenDataBeansCallList = null;
		List<ContactHiddenDataBean> contactHiddenDataBeanscontactList = null;
		combinedPhoneListMap = new HashMap<String, List<ContactHiddenDataBean>>();
		try {
			uQb.where().eq("textMessage", 1);
			contactHiddenDataBeansText = uQb.query();
			combinedPhoneListMap.put("textMessage", contactHiddenDataBeansText);
			uQb.where().eq("callList", 1);
			contactHiddenDataBeansCallList = uQb.query();
			combinedPhoneListMap
					.put("callList", contactHiddenDataBeansCallList);

			uQb.where().eq("contactList", 1);
			contactHiddenDataBeanscontactList = uQb.query();
			combinedPhoneListMap.put("contactList",
					contactHiddenDataBeanscontactList);

		} catch (Exception e) {
			e.printStackTrace();
			combinedPhoneListMap = null;
		}
		return combinedPhoneListMap;
	}

	/**
	 * Same number match as checkPhoneNumber_for_callLog_is_Hidden_or_not, but requires textMessage
	 * = 1 instead of callList.
	 */
	public boolean checkPhoneNumbers_Sms_isHidden_or_Not(String phoneNumber) {
		RuntimeExceptionDao<ContactHiddenDataBean, Integer> dao = getContactHiddenDataRuntimeDao();
		QueryBuilder<ContactHiddenDataBean, Integer> uQb = dao.queryBuilder();
		List<ContactHiddenDataBean> contactHiddenDataBeansText = null;

		try {
			String number = AppUtils.formatToQuerySearchNumber(AppUtils
					.removeExtraParameterFromNumber(phoneNumber));
			Where<ContactHiddenDataBean, Integer> where = uQb.where();
			where.and(where.eq("textMessage", 1),
					where.like("phoneNumber", "%" + phoneNumber).or()
							.like("phoneNumber", number).or()
							.like("unformattedPhoneNumber", "%" + phoneNumber)
							.or().like("unformattedPhoneNumber", number));
			contactHiddenDataBeansText = uQb.query();
			if (contactHiddenDataBeansText.size() > 0) {
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Inserts each video bean with no duplicate check; a failed insert is printed and skipped.
	 */
	public void saveHiddenVideoBeanList(List<HiddenVideoBean> hiddenVideoBeanList) {
		RuntimeExceptionDao<HiddenVideoBean, Integer> dao = getHiddenVideoBeanRuntimeDao();
		for (HiddenVideoBean videoPathBean : hiddenVideoBeanList) {
			try {
				dao.create(videoPathBean);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Every stored video row; null if the query throws.
	 */
	public List<HiddenVideoBean> getHiddenVideoBeanList() {
		List<HiddenVideoBean> list = null;
		RuntimeExceptionDao<HiddenVideoBean, Integer> dao = getHiddenVideoBeanRuntimeDao();
		QueryBuilder<HiddenVideoBean, Integer> uQb = dao.queryBuilder();
		try {
			list = uQb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Deletes every row whose path equals each listed path, with one query per path on the reused
	 * builder.
	 */
	public void deleteHiddenVideoBeanByPath(List<String> pathList) {
		RuntimeExceptionDao<HiddenVideoBean, Integer> dao = getHiddenVideoBeanRuntimeDao();
		QueryBuilder<HiddenVideoBean, Integer> uQb = dao.queryBuilder();
		for (int i = 0; i < pathList.size(); i++) {
			try {
				uQb.where().eq("path", pathList.get(i));
				List<HiddenVideoBean> hiddenVideoBeanList = uQb.query();
				dao.delete(hiddenVideoBeanList);

			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Reads every raw contact. It also stores the runtime DAO in its field, which already holds
	 * that same cached object.
	 */
	public List<RawContactsBean> fetchRawContactsBeandata() {
		rawContactsBeanRuntimeDao = getRawContactsBeanRuntimeDao();
		return rawContactsBeanRuntimeDao.queryForAll();
	}

	/**
	 * Only status 1 does anything; any other value leaves the database untouched. The contact is
	 * inserted and then read back by its _id. Adding the data sets to the collection of the row
	 * read back is what stores them, linked to this contact. No transaction wraps these steps, so
	 * a failure after the insert keeps the contact row.
	 */
	public void saveContactData(RawContactsBean rawContactsBean, List<DataSetBean> dataSetBeanslist, int checkedUncheckedStatus) {
			if (checkedUncheckedStatus == 1) {
				try {
					rawContactsBeanRuntimeDao = getRawContactsBeanRuntimeDao();
					rawContactsBeanRuntimeDao.create(rawContactsBean);
					RawContactsBean rawContactsBeanResult = rawContactsBeanRuntimeDao.queryForId(rawContactsBean.get_id());
					Collection<DataSetBean> dataSetList = rawContactsBeanResult.getDataSetList();
					dataSetList.addAll(dataSetBeanslist);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	}

	/**
	 * Copies the contact's data sets into a plain list and closes the iterator in finally, even if
	 * reading stops early. The cast holds only for a collection whose iterator is a
	 * CloseableIterator, such as one loaded through the DAO; any other collection throws
	 * ClassCastException before the try. A read error returns the rows read so far.
	 */
	public List<DataSetBean> fetchDataSetList(
			RawContactsBean rawContactsBean) {
		Collection<DataSetBean> dataSetBeans = rawContactsBean.getDataSetList();
		CloseableIterator<DataSetBean> iterator = (CloseableIterator<DataSetBean>) dataSetBeans
				.iterator();
		List<DataSetBean> dataSetBeansList = new ArrayList<DataSetBean>();
		try {
			while (iterator.hasNext()) {
				DataSetBean dataSetBean = iterator.next();
				dataSetBeansList.add(dataSetBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		finally {
			try {
				iterator.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return dataSetBeansList;
	}

	/**
	 * Moves a raw contact to a new id. The row is found by the id the argument still holds, and
	 * its contactId is set to the second parameter. Only the first match changes, and nothing
	 * happens when no row has the old id.
	 */
	public void updateRawContactBean(RawContactsBean rawContactsBean,
			long contactId) {
		RuntimeExceptionDao<RawContactsBean, Integer> dao = getRawContactsBeanRuntimeDao();
		QueryBuilder<RawContactsBean, Integer> queryBuilder = dao
				.queryBuilder();

		try {
			queryBuilder.where().eq("contactId",
					rawContactsBean.getContactId());
			List<RawContactsBean> rawContactsBeanList = queryBuilder.query();
			if (rawContactsBeanList.size() > 0) {
				RawContactsBean rawContactsBeanDB = rawContactsBeanList.get(0);
				rawContactsBeanDB.setContactId(contactId);
				dao.update(rawContactsBeanDB);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sets the added flag on the first raw contact with this id; with no row, nothing changes.
	 */
	public void updateRawContactBeanIsAdded(long contactId, boolean isAdded) {
		RuntimeExceptionDao<RawContactsBean, Integer> dao = getRawContactsBeanRuntimeDao();
		QueryBuilder<RawContactsBean, Integer> queryBuilder = dao
				.queryBuilder();

		try {
			queryBuilder.where().eq("contactId", contactId);
			List<RawContactsBean> rawContactsBeanList = queryBuilder.query();
			if (rawContactsBeanList.size() > 0) {
				RawContactsBean rawContactsBeanDB = rawContactsBeanList.get(0);
				rawContactsBeanDB.setAdded(isAdded);
				dao.update(rawContactsBeanDB);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the added flag of the first matching row. Both a missing row and a failed query give
	 * false, so callers cannot tell those cases apart.
	 */
	public boolean fetchRawContactBeanIsAdded(long contactId) {
		boolean result = false;
		RuntimeExceptionDao<RawContactsBean, Integer> dao = getRawContactsBeanRuntimeDao();
		QueryBuilder<RawContactsBean, Integer> queryBuilder = dao
				.queryBuilder();

		try {
			queryBuilder.where().eq("contactId", contactId);
			List<RawContactsBean> rawContactsBeanList = queryBuilder.query();
			if (rawContactsBeanList.size() > 0) {
				RawContactsBean rawContactsBeanDB = rawContactsBeanList.get(0);
				result = rawContactsBeanDB.isAdded();
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * Same id move as updateRawContactBean, applied to the hidden-contact table, whose column is
	 * spelled ContactId; only the first matching row is updated.
	 */
	public void updateHiddenContactBean(RawContactsBean rawContactsBean,
			long contactId) {
		RuntimeExceptionDao<ContactHiddenDataBean, Integer> dao = getContactHiddenDataRuntimeDao();
		QueryBuilder<ContactHiddenDataBean, Integer> queryBuilder = dao
				.queryBuilder();

		try {
			queryBuilder.where().eq("ContactId",
					rawContactsBean.getContactId());
			List<ContactHiddenDataBean> contactHiddenDataBeanList = queryBuilder
					.query();
			if (contactHiddenDataBeanList.size() > 0) {
				ContactHiddenDataBean contactHiddenDataBeanDB = contactHiddenDataBeanList
						.get(0);
				contactHiddenDataBeanDB.setContactId(contactId);
				dao.update(contactHiddenDataBeanDB);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Rows with callList = 1. The list starts out empty, so a failed query returns an empty list
	 * instead of the null some fetch methods above give.
	 */
	public List<ContactHiddenDataBean> fetchHiddenCallLogsBean() {
		RuntimeExceptionDao<ContactHiddenDataBean, Integer> dao = getContactHiddenDataRuntimeDao();
		QueryBuilder<ContactHiddenDataBean, Integer> uQb = dao.queryBuilder();
		List<ContactHiddenDataBean> contactHiddenDataBeanList = new ArrayList<ContactHiddenDataBean>();
		try {
			uQb.where().eq("callList", 1);
			contactHiddenDataBeanList = uQb.query();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return contactHiddenDataBeanList;
	}

	/**
	 * Deletes call-log rows whose number matches the raw input or the normalized form. Neither
	 * pattern gets a leading %, unlike in fetchNewCallLogByNumber. A failing delete is thrown
	 * unchecked by the runtime DAO and is not caught here.
	 */
	public void deleteCallLogOfParticularNumber(String unformatedNumber) {
		RuntimeExceptionDao<CallLogDetailsBean, Integer> dao = getCallLogRuntimeExceptionDao();
		QueryBuilder<CallLogDetailsBean, Integer> uQb = dao.queryBuilder();
		List<CallLogDetailsBean> beans = null;
		try {
			String number = AppUtils.formatToQuerySearchNumber(AppUtils
					.removeExtraParameterFromNumber(unformatedNumber));
			uQb.where().like("number", unformatedNumber).or()
					.like("number", number);
			beans = uQb.query();
			dao.delete(beans);

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Inserts each call entry as a new row. Unlike savecallListDetailBeanList there is no date
	 * match, so repeated saves store duplicate rows.
	 */
	public void saveCallLogOfParticularNumber(
			List<CallLogDetailsBean> callLogDetailsBeanList) {
		RuntimeExceptionDao<CallLogDetailsBean, Integer> dao = getCallLogRuntimeExceptionDao();
		for (CallLogDetailsBean callLogDetailsBean : callLogDetailsBeanList) {
			try {
				dao.create(callLogDetailsBean);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Rows with contactList = 1; an empty list on failure.
	 */
	public List<ContactHiddenDataBean> fetchHiddenContactBean() {
		RuntimeExceptionDao<ContactHiddenDataBean, Integer> dao = getContactHiddenDataRuntimeDao();
		QueryBuilder<ContactHiddenDataBean, Integer> uQb = dao.queryBuilder();
		List<ContactHiddenDataBean> contactHiddenDataBeanList = new ArrayList<ContactHiddenDataBean>();
		try {
			uQb.where().eq("contactList", 1);
			contactHiddenDataBeanList = uQb.query();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return contactHiddenDataBeanList;
	}

	/**
	 * Removes every raw-contact row with this contactId. A delete failure is thrown unchecked and
	 * not caught.
	 */
	public void deleteContact(String contactId) {
		RuntimeExceptionDao<RawContactsBean, Integer> dao = getRawContactsBeanRuntimeDao();
		QueryBuilder<RawContactsBean, Integer> uQb = dao.queryBuilder();
		List<RawContactsBean> beans = null;
		try {
			uQb.where().eq("contactId", contactId);
			beans = uQb.query();
			dao.delete(beans);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Rows with textMessage = 1; an empty list on failure.
	 */
	public List<ContactHiddenDataBean> fetchHiddenMessageBean() {
		RuntimeExceptionDao<ContactHiddenDataBean, Integer> dao = getContactHiddenDataRuntimeDao();
		QueryBuilder<ContactHiddenDataBean, Integer> uQb = dao.queryBuilder();
		List<ContactHiddenDataBean> contactHiddenDataBeanList = new ArrayList<ContactHiddenDataBean>();
		try {
			uQb.where().eq("textMessage", 1);
			contactHiddenDataBeanList = uQb.query();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return contactHiddenDataBeanList;
	}

	/**
	 * Status 1 stores the conversation and its messages, keyed on thread_id; any other status
	 * deletes the first conversation with that thread_id. All errors are printed and swallowed, so
	 * a failure partway through keeps whatever was already written.
	 */
	public void saveConversationBean(ConversationBean conversationBean,
			List<SMSBean> smsBeanList, List<MMSBean> mmsBeanList, int checkedUncheckedStatus) {
		ConversationBeanRuntimeDao = getConversationBeanRuntimeExceptionDao();
		try {
			if (checkedUncheckedStatus == 1) {
				QueryBuilder<ConversationBean, Integer> uQb = ConversationBeanRuntimeDao.queryBuilder();
				uQb.where().eq("thread_id", conversationBean.getThread_id());
				List<ConversationBean> conversationBeanList = uQb.query();
				// For an existing thread, the stored conversation's message collections are
				// replaced wholesale by the given lists.
				if (conversationBeanList.size() > 0) {
					ConversationBean conversationBeanDB = conversationBeanList.get(0);
					Collection<SMSBean> smsBeanCollection = conversationBeanDB.getSmsBeanList();
					Collection<MMSBean> mmsBeanCollection = conversationBeanDB.getMmsBeanList();
					conversationBeanDB.setNumber(conversationBean.getNumber());
					conversationBeanDB.setUnFormatedNumber(conversationBean.getUnFormatedNumber());
					// Each message is pointed at the stored conversation before it is added, so
					// its foreign reference names that row.
					for (MMSBean mmsBean : mmsBeanList) {
						mmsBean.setConversationBean(conversationBeanDB);
					}
					for (SMSBean smsBean : smsBeanList) {
						smsBean.setConversationBean(conversationBeanDB);
					}
					// Clearing the loaded collections removes the old messages before the new ones
					// are added, which leaves exactly the given SMS and MMS.
					smsBeanCollection.clear();
					mmsBeanCollection.clear();
					smsBeanCollection.addAll(smsBeanList);
					mmsBeanCollection.addAll(mmsBeanList);
					// Pairs the i-th MMS read from the collection with mmsBeanList.get(i) and
					// fills its parts and addresses from that bean's lists that are not stored as
					// columns. This relies on the collection returning MMS rows in the order they
					// were added: with two MMS given, the first row read gets the first bean's
					// parts and addresses.
					int i = 0;
					for (MMSBean mmsBean : mmsBeanCollection) {
						Collection<PartBean> partBeanCollection = mmsBean.getPartBeanList();
						Collection<AddressBean> addressBeanCollection = mmsBean.getAddressBeanList();
						partBeanCollection.clear();
						addressBeanCollection.clear();
						addressBeanCollection.addAll(mmsBeanList.get(i)
								.getAddressBeanListNotForDB());
						partBeanCollection.addAll(mmsBeanList.get(i)
								.getPartBeanListNotForDB());
						i++;
					}

				} else {
					// For a new thread, the conversation is inserted and read back by its table
					// id. The messages, parts and addresses are then stored through that row's
					// collections, using the same index pairing as above.
					ConversationBeanRuntimeDao.create(conversationBean);
					ConversationBean conversationBeanDB = ConversationBeanRuntimeDao
							.queryForId(conversationBean.getTableId());
					Collection<SMSBean> smsBeanCollection = conversationBeanDB
							.getSmsBeanList();
					Collection<MMSBean> mmsBeanCollection = conversationBeanDB
							.getMmsBeanList();

					smsBeanCollection.addAll(smsBeanList);

					mmsBeanCollection.addAll(mmsBeanList);

					int i = 0;
					for (MMSBean mmsBean : mmsBeanCollection) {
						Collection<PartBean> partBeanCollection = mmsBean
								.getPartBeanList();
						Collection<AddressBean> addressBeanCollection = mmsBean
								.getAddressBeanList();
						addressBeanCollection.addAll(mmsBeanList.get(i)
								.getAddressBeanListNotForDB());
						partBeanCollection.addAll(mmsBeanList.get(i)
								.getPartBeanListNotForDB());
						i++;
					}
				}
			} else {
				// Only the first conversation with that thread_id is deleted; this branch clears
				// none of its message collections.
				QueryBuilder<ConversationBean, Integer> uQb = ConversationBeanRuntimeDao
						.queryBuilder();
				uQb.where().eq("thread_id",
						conversationBean.getThread_id());
				List<ConversationBean> conversationBeanList = uQb
						.query();
				if (conversationBeanList.size() > 0) {
					ConversationBeanRuntimeDao
							.delete(conversationBeanList.get(0));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finds the conversation by the thread_id the argument still carries and sets it to the new
	 * value; only the first match is updated.
	 */
	public void updataConversationBeanThreadId(
			ConversationBean conversationBean, long thread_id) {
		RuntimeExceptionDao<ConversationBean, Integer> dao = getConversationBeanRuntimeExceptionDao();
		QueryBuilder<ConversationBean, Integer> queryBuilder = dao
				.queryBuilder();
		try {
			queryBuilder.where().eq("thread_id",
					conversationBean.getThread_id());
			List<ConversationBean> conversationBeanListDB = queryBuilder
					.query();
			if (conversationBeanListDB.size() > 0) {
				ConversationBean conversationBeanDB = conversationBeanListDB
						.get(0);
				conversationBeanDB.setThread_id(thread_id);
				dao.update(conversationBeanDB);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns a detached copy of every conversation. The added flag, thread id and both numbers
	 * are copied, and the lazy SMS and MMS collections are read into plain lists so callers need
	 * no open iterator. Each conversation costs separate reads for its SMS, its MMS, and every
	 * MMS's parts and addresses.
	 */
	public List<ConversationBean> fetchConversationBean() {
		List<ConversationBean> conversationBeanListChanged = new ArrayList<ConversationBean>();
		ConversationBeanRuntimeDao = getConversationBeanRuntimeExceptionDao();
		List<ConversationBean> ConversationBeanList = ConversationBeanRuntimeDao
				.queryForAll();
		for (ConversationBean conversationBean : ConversationBeanList) {
			ConversationBean conversationBeanWithList = new ConversationBean();
			conversationBeanWithList.setAdded(conversationBean.isAdded());
			conversationBeanWithList.setThread_id(conversationBean
					.getThread_id());
			conversationBeanWithList.setNumber(conversationBean.getNumber());
			conversationBeanWithList.setUnFormatedNumber(conversationBean
					.getUnFormatedNumber());
			conversationBeanWithList
					.setSmsBeanList(getSMSBeanList(conversationBean));
			conversationBeanWithList
					.setMmsBeanList(getMMSBeanList(conversationBean));
			conversationBeanListChanged.add(conversationBeanWithList);
		}
		return conversationBeanListChanged;
	}

	/**
	 * Reads the conversation's MMS rows and replaces each with a copy from getMMSBeanWithList. On
	 * an error the iterator is closed and the MMS read so far are returned.
	 */
	private Collection<MMSBean> getMMSBeanList(
			ConversationBean conversationBean) {
		Collection<MMSBean> mmsBeanCollection = conversationBean
				.getMmsBeanList();
		CloseableIterator<MMSBean> iterator = (CloseableIterator<MMSBean>) mmsBeanCollection
				.iterator();
		List<MMSBean> mmsBeanList = new ArrayList<MMSBean>();
		try {
			while (iterator.hasNext()) {
				MMSBean mmsBean = iterator.next();
				mmsBeanList.add(getMMSBeanWithList(mmsBean));
			}
		} catch (Exception e) {
			try {
				iterator.close();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}

		return mmsBeanList;
	}

	/**
	 * Builds a new MMSBean with the scalar fields set below and with its addresses and parts read
	 * into plain lists; fields not set here keep the new object's defaults.
	 */
	private MMSBean getMMSBeanWithList(MMSBean mmsBean) {
		MMSBean mmsBeanCopy = new MMSBean();
		mmsBeanCopy.setThreadId(mmsBean.getThreadId());
		mmsBeanCopy.setDate(mmsBean.getDate());
		mmsBeanCopy.setMsg_box(mmsBean.getMsg_box());
		mmsBeanCopy.setRead(mmsBean.getRead());
		mmsBeanCopy.setSub(mmsBean.getSub());
		mmsBeanCopy.setSub_cs(mmsBean.getSub_cs());
		mmsBeanCopy.setCt_t(mmsBean.getCt_t());
		mmsBeanCopy.setExp(mmsBean.getExp());
		mmsBeanCopy.setM_cls(mmsBean.getM_cls());
		mmsBeanCopy.setM_type(mmsBean.getM_type());
		mmsBeanCopy.setV(mmsBean.getV());
		mmsBeanCopy.setPri(mmsBean.getPri());
		mmsBeanCopy.setTr_id(mmsBean.getTr_id());
		mmsBeanCopy.setResp_st(mmsBean.getResp_st());

		mmsBeanCopy.setAddressBeanList(getAddressBeanList(mmsBean));

		mmsBeanCopy.setPartBeanList(getPartBeanList(mmsBean));

		return mmsBeanCopy;
	}

	/**
	 * Reads the conversation's SMS rows into a plain list as they are, without copying each one.
	 * On an error it closes the iterator and returns what was read.
	 */
	private Collection<SMSBean> getSMSBeanList(
			ConversationBean conversationBean) {
		Collection<SMSBean> smsBeanCollection = conversationBean
				.getSmsBeanList();
		CloseableIterator<SMSBean> iterator = (CloseableIterator<SMSBean>) smsBeanCollection
				.iterator();
		List<SMSBean> smsBeanList = new ArrayList<SMSBean>();
		try {
			while (iterator.hasNext()) {
				SMSBean smsBean = iterator.next();
				smsBeanList.add(smsBean);
			}
		} catch (Exception e) {
			try {
				iterator.close();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}

		return smsBeanList;
	}

	/**
	 * Reads the MMS's address rows into a plain list; an error returns the rows read so far.
	 */
	private Collection<AddressBean> getAddressBeanList(MMSBean mmsBean) {
		Collection<AddressBean> addressBeanList = mmsBean.getAddressBeanList();
		CloseableIterator<AddressBean> iterator = (CloseableIterator<AddressBean>) addressBeanList
				.iterator();
		List<AddressBean> addressBeanListNew = new ArrayList<AddressBean>();
		try {
			while (iterator.hasNext()) {
				AddressBean addressBean = iterator.next();
				addressBeanListNew.add(addressBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return addressBeanListNew;
	}

	/**
	 * Same as getAddressBeanList, for the MMS's part rows.
	 */
	private Collection<PartBean> getPartBeanList(MMSBean mmsBean) {

		Collection<PartBean> partBeanList = mmsBean.getPartBeanList();
		CloseableIterator<PartBean> iterator = (CloseableIterator<PartBean>) partBeanList
				.iterator();
		List<PartBean> partBeanListNew = new ArrayList<PartBean>();
		try {
			while (iterator.hasNext()) {
				PartBean partBean = iterator.next();
				partBeanListNew.add(partBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return partBeanListNew;
	}

	/**
	 * Adds one SMS to the first conversation whose number or unFormatedNumber matches. Each column
	 * is tested against %normalized (a suffix match) and the raw input as it is; a normalized
	 * 5551234 matches a stored +15551234. Adding to the loaded collection stores the SMS, and with
	 * no match the SMS is not saved at all.
	 */
	public void updateConversationBeanSMSData(String unFormatedNumber,
			SMSBean smsBean) {
		RuntimeExceptionDao<ConversationBean, Integer> dao = getConversationBeanRuntimeExceptionDao();
		QueryBuilder<ConversationBean, Integer> queryBuilder = dao
				.queryBuilder();
		try {
			String number = AppUtils.formatToQuerySearchNumber(AppUtils
					.removeExtraParameterFromNumber(unFormatedNumber));
			queryBuilder.where().like("number", "%" + number)
					.or()
					.like("number", unFormatedNumber)
					.or()
					.like("unFormatedNumber","%" + number)
					.or().like("unFormatedNumber", unFormatedNumber);
			List<ConversationBean> conversationBeanListDB = queryBuilder
					.query();
			if (conversationBeanListDB.size() > 0) {
				ConversationBean conversationBeanDB = conversationBeanListDB
						.get(0);
				Collection<SMSBean> smsBeanCollection = conversationBeanDB
						.getSmsBeanList();
				smsBean.setConversationBean(conversationBeanDB);
				smsBeanCollection.add(smsBean);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Uses the same conversation match as updateConversationBeanSMSData, then adds every SMS and
	 * MMS to its collections, may set a new thread_id, and saves the conversation row. A failing
	 * SMS add is printed and skipped; the MMS adds have no such per-item guard.
	 */
	public void updateConversationBeanSMSMMSData(String unFormatedNumber,
			List<SMSBean> smsBeanList, List<MMSBean> mmsBeanList,
			String thread_id) {
		RuntimeExceptionDao<ConversationBean, Integer> dao = getConversationBeanRuntimeExceptionDao();
		QueryBuilder<ConversationBean, Integer> queryBuilder = dao
				.queryBuilder();
		try {
			String number = AppUtils.formatToQuerySearchNumber(AppUtils
					.removeExtraParameterFromNumber(unFormatedNumber));
			queryBuilder.where().like("number", "%" + number)
					.or()
					.like("number", unFormatedNumber)
					.or()
					.like("unFormatedNumber","%" + number)
					.or().like("unFormatedNumber", unFormatedNumber);

			List<ConversationBean> conversationBeanListDB = queryBuilder
					.query();
			if (conversationBeanListDB.size() > 0) {
				ConversationBean conversationBeanDB = conversationBeanListDB
						.get(0);
				Collection<SMSBean> smsBeanCollection = conversationBeanDB
						.getSmsBeanList();
				Collection<MMSBean> mmsBeanCollection = conversationBeanDB
						.getMmsBeanList();
				for (SMSBean smsBean : smsBeanList) {
					try {
						smsBean.setConversationBean(conversationBeanDB);
						smsBeanCollection.add(smsBean);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				for (MMSBean mmsBean : mmsBeanList) {
					mmsBean.setConversationBean(conversationBeanDB);
					mmsBeanCollection.add(mmsBean);
				}
				// An empty thread_id (no SMS of this number on the phone, only MMS) keeps the
				// stored one. Only SQLException is caught, so other errors reach the caller after
				// the messages have already been inserted.
				if (!thread_id.equals(""))
					conversationBeanDB.setThread_id(Long.valueOf(thread_id));
				dao.update(conversationBeanDB);

			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Deletes every conversation whose unFormatedNumber equals the argument exactly, with no
	 * wildcard or normalization. Delete errors escape unchecked.
	 */
	public void deleteConversationBeanByUnFormatedNumber(
			String unFormatedNumber) {
		RuntimeExceptionDao<ConversationBean, Integer> dao = getConversationBeanRuntimeExceptionDao();
		QueryBuilder<ConversationBean, Integer> queryBuilder = dao
				.queryBuilder();
		try {
			queryBuilder.where().eq("unFormatedNumber", unFormatedNumber);
			dao.delete(queryBuilder.query());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the added flag on the first conversation with this thread_id.
	 */
	public void updateConversationBeanIsAdded(long thread_id, boolean isAdded) {
		RuntimeExceptionDao<ConversationBean, Integer> dao = getConversationBeanRuntimeExceptionDao();
		QueryBuilder<ConversationBean, Integer> queryBuilder = dao
				.queryBuilder();
		try {
			queryBuilder.where().eq("thread_id", thread_id);
			List<ConversationBean> conversationBeanList = queryBuilder.query();
			if (conversationBeanList.size() > 0) {
				ConversationBean bean = conversationBeanList.get(0);
				bean.setAdded(isAdded);
				dao.update(bean);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * SMS rows with a date at or after the argument; null on failure.
	 */
	public List<SMSBean> fetchNewSMSByDate(long date) {
		List<SMSBean> list = null;
		RuntimeExceptionDao<SMSBean, Integer> dao = getSMSBeanRuntimeExceptionDao();
		QueryBuilder<SMSBean, Integer> queryBuilder = dao.queryBuilder();
		try {
			queryBuilder.where().ge("date", date);
			list = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns detached copies of all conversations matching the same four patterns as
	 * updateConversationBeanSMSData, not just the first. The added flag is not copied here. On
	 * failure, the copies made so far are returned.
	 */
	public List<ConversationBean> fetchConversationBeanOfParticularNumber(
			String unformattedNumber) {
		List<ConversationBean> ConversationBeanListChanged = new ArrayList<ConversationBean>();
		ConversationBeanRuntimeDao = getConversationBeanRuntimeExceptionDao();
		QueryBuilder<ConversationBean, Integer> builder = ConversationBeanRuntimeDao
				.queryBuilder();
		try {
			String number = AppUtils.formatToQuerySearchNumber(AppUtils
					.removeExtraParameterFromNumber(unformattedNumber));
			builder.where().like("number", "%" + number).or()
					.like("number", unformattedNumber).or()
					.like("unFormatedNumber", "%" + number)
					.or()
					.like("unFormatedNumber", unformattedNumber);
			List<ConversationBean> ConversationBeanList = builder.query();
			for (ConversationBean conversationBean : ConversationBeanList) {
				ConversationBean conversationBeanWithList = new ConversationBean();
				conversationBeanWithList.setThread_id(conversationBean
						.getThread_id());
				conversationBeanWithList.setNumber(conversationBean.getNumber());
				conversationBeanWithList.setUnFormatedNumber(conversationBean
						.getUnFormatedNumber());
				conversationBeanWithList
						.setSmsBeanList(getSMSBeanList(conversationBean));
				conversationBeanWithList
						.setMmsBeanList(getMMSBeanList(conversationBean));
				ConversationBeanListChanged.add(conversationBeanWithList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ConversationBeanListChanged;
	}

	/**
	 * Same exact-match delete as deleteConversationBeanByUnFormatedNumber.
	 */
	public void deleteConversationBeanOfParticularNumber(String unformattedNumber) {
		RuntimeExceptionDao<ConversationBean, Integer> dao = getConversationBeanRuntimeExceptionDao();
		QueryBuilder<ConversationBean, Integer> queryBuilder = dao
				.queryBuilder();
		try {
			queryBuilder.where().eq("unFormatedNumber", unformattedNumber);
			dao.delete(queryBuilder.query());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
