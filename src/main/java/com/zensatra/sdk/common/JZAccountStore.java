/*
 * Keeps recently logged-in accounts in SharedPreferences as one Base64 string holding a
 * Java-serialized map from login code to a map of string fields. Each public method reads the
 * whole map through getObject, changes it, and writes it back through setObject; nothing is cached
 * between calls. Accounts are ordered by JZInsertTime in seconds, newest first, with ties broken
 * by login code. saveUser stamps the current time, so a re-saved account moves to the front. When
 * 20 or more accounts are stored, a new login code evicts the oldest one.
 */
package com.zensatra.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.zensatra.sdk.core.SdkUi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class JZAccountStore {
	private Context context = null;
	private static final String PREFS_NAME = "JZAccountStorage";
	private static final String ACCOUNT_KEY_NAME = "JZAccount";
	private static final String EXPIRE = "2592000"; // saved 30 days

	public JZAccountStore(Context context) {
		this.context = SdkUi.applicationContext(context);
	}

	/**
	 * Returns null when nothing is stored, or when the stored text cannot be decoded, deserialized
	 * or cast. Otherwise it returns a fresh HashMap that callers edit and hand back to setObject.
	 */
	private Map<String, Map<String, String>> getObject() {
		SharedPreferences store = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		try {
			String base64 = store.getString(ACCOUNT_KEY_NAME, null);
			if (null == base64) {
				return null;
			}

			byte[] data = Base64.decode(base64, Base64.DEFAULT);

			try (ObjectInputStream stream = new ObjectInputStream(new ByteArrayInputStream(data))) {

				Object unprotected = stream.readObject();
				if (!(unprotected instanceof Map<?, ?>)) {
					return null;
				}

				Map<String, Map<String, String>> users = new HashMap<String, Map<String, String>>();
				Set<? extends Map.Entry<?, ?>> entry = ((Map<?, ?>) unprotected).entrySet();
				for (Map.Entry<?, ?> item : entry) {
					// Entries whose login code is not a String, or is empty, are dropped silently,
					// and the rest of the map is kept.
					if (!(item.getKey() instanceof String) || ((String) item.getKey()).length() == 0) {
						continue;
					}

					// An account whose inner map fails readAccount is skipped on its own; the
					// other accounts are still kept.
					Map<String, String> user = JZAccountStore.readAccount(item.getValue());
					if (null != user) {
						users.put((String) item.getKey(), user);
					}
				}
				return users;
			}
		} catch (IOException | ClassNotFoundException | IllegalArgumentException | ClassCastException ex) {
			return null;
		}
	}

	/**
	 * A missing, non-numeric or non-positive JZInsertTime counts as 0, which sorts the account
	 * last. A missing key reaches here too, because Long.parseLong(null) throws
	 * NumberFormatException.
	 */
	private static long insertTime(final Map<String, String> account) {
		try {
			long last = Long.parseLong(account.get("JZInsertTime"));
			// only positive insert times are valid
			if (last > 0) {
				return last;
			}
		} catch (NumberFormatException ex) {
		}

		return 0;
	}

	/**
	 * Copies the inner map only if every key is a String and every value is a String or null. A
	 * single bad entry rejects the whole account with null.
	 */
	private static Map<String, String> readAccount(final Object unprotected) {

		if (!(unprotected instanceof Map<?, ?>)) {
			return null;
		}

		Map<String, String> form = new HashMap<String, String>();
		Set<? extends Map.Entry<?, ?>> entry = ((Map<?, ?>) unprotected).entrySet();
		for (Map.Entry<?, ?> item : entry) {
			if ((item.getKey() instanceof String)
					&& ((item.getValue() == null) || (item.getValue() instanceof String))) {
				form.put((String) item.getKey(), (String) item.getValue());
				continue;
			}

			return null;
		}
		return form;
	}

	/**
	 * Replaces the whole stored value with the serialized, Base64-encoded map. apply() writes
	 * asynchronously. An IOException is only printed, so the previous value stays in place.
	 */
	private void setObject(Map<String, Map<String, String>> users) {
		SharedPreferences store = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		ByteArrayOutputStream data = new ByteArrayOutputStream();
		ObjectOutputStream stream = null;
		try {
			stream = new ObjectOutputStream(data);
			stream.writeObject(users);
			String base64 = new String(Base64.encode(data.toByteArray(), Base64.DEFAULT));

			SharedPreferences.Editor editor = store.edit();
			editor.putString(ACCOUNT_KEY_NAME, base64);
			editor.apply();

		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			try {
				data.close();
				if (stream != null) {
					stream.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Example: insert times a=200, b=100 and c=100 sort as a, b, c. A null map gives an empty
	 * list.
	 */
	private static ArrayList<String> sortedAccounts(final Map<String, Map<String, String>> users) {
		ArrayList<String> sortedArray = new ArrayList<String>();
		if (null == users) {
			return sortedArray;
		}
		sortedArray.addAll(users.keySet());

		// newest insert time first, ties ordered by login code
		Collections.sort(sortedArray, new Comparator<String>() {

			@Override
			public int compare(String lhs, String rhs) {
				long left = insertTime(users.get(lhs));
				long right = insertTime(users.get(rhs));

				if (left != right) {
					return left > right ? -1 : 1;
				}

				return lhs.compareTo(rhs);
			}
		});
		return sortedArray;
	}

	/**
	 * editor.clear() wipes every key in the JZAccountStorage file, not only the account entry, and
	 * it runs only when that entry exists.
	 */
	public void clearMap() {
		SharedPreferences store = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (store.contains(ACCOUNT_KEY_NAME)) {
			SharedPreferences.Editor editor = store.edit();
			editor.clear();
			editor.apply();
		}
	}

	/**
	 * Writes the store back even when loginCode was absent. Does nothing if the store is missing
	 * or unreadable.
	 */
	public void delAccount(String loginCode) {
		Map<String, Map<String, String>> jzAccounts = getObject();
		if (jzAccounts != null) {
			if (jzAccounts.containsKey(loginCode)) {
				jzAccounts.remove(loginCode);
			}
			setObject(jzAccounts);
		}
	}

	/**
	 * Removes one entry, the last after sorting (lowest insert time), so a store of 20 drops to
	 * 19. The change is only returned, not persisted here.
	 */
	public Map<String, Map<String, String>> delOldestIfFullAndReturnMap() {
		Map<String, Map<String, String>> jzAccounts = getObject();
		if ((jzAccounts != null) && (jzAccounts.size() >= 20)) {
			// del oldest row
			{
				ArrayList<String> sortedArr = JZAccountStore.sortedAccounts(jzAccounts);
				jzAccounts.remove(sortedArr.get(sortedArr.size() - 1));
			}
		}
		return jzAccounts;
	}

	public ArrayList<String> getAccountArray() {
		Map<String, Map<String, String>> jzAccounts = getObject();
		return JZAccountStore.sortedAccounts(jzAccounts);
	}

	public Map<String, String> getInfoForLoginCode(String loginCode) {
		Map<String, Map<String, String>> jzAccounts = getObject();
		if ((jzAccounts != null) && jzAccounts.containsKey(loginCode)) {
			return jzAccounts.get(loginCode);
		}
		return null;
	}

	public String getLastLoginCode() {
		// Index 0 is the account with the newest insert time. An empty store yields an empty
		// string.
		ArrayList<String> arr = getAccountArray();
		if (arr.size() > 0) {
			return arr.get(0);
		} else {
			return "";
		}
	}

	/**
	 * Returns an empty string when the account or its JZAccountType is missing.
	 */
	public String getLoginType(String loginCode) {
		Map<String, String> jzMap = getInfoForLoginCode(loginCode);
		if (jzMap != null) {
			if (jzMap.get("JZAccountType") != null) {
				return jzMap.get("JZAccountType");
			}
		}
		return "";
	}

	/**
	 * Missing keys and null values both come back as an empty string.
	 */
	public String getValueForKey(Map<String, String> jzMap, String key) {
		if (!jzMap.containsKey(key)) {
			return "";
		}
		String value = jzMap.get(key);
		if (value == null) {
			return "";
		}
		return value;
	}

	// 假如account存在，则修改，并移到最前
	public void saveUser(String loginCode, String token, String userId, String accountType, String tokenExpire,
			String nickname, String headImg) {
		String insertTime;
		// Seconds since the epoch, as a decimal string, so this account sorts first on the next
		// read.
		insertTime = (System.currentTimeMillis() / 1000) + "";

		Map<String, Map<String, String>> jzAccounts = getObject();
		if (jzAccounts != null) {

			// start save
			// 1.find inner Map is exists
			// 2.if it exists then del it
			{
				// A known login code is replaced without eviction, while a new one may cost the
				// oldest entry. delOldestIfFullAndReturnMap reads the store again, so jzAccounts
				// becomes that freshly read map.
				if (jzAccounts.containsKey(loginCode)) {
					jzAccounts.remove(loginCode);
				} else {
					jzAccounts = delOldestIfFullAndReturnMap();
				}

				// 3.save new informaction
				Map<String, String> account = new HashMap<String, String>();
				account.put("JZToken", token);
				account.put("JZToken_expire", tokenExpire);
				account.put("JZUserId", userId);

				account.put("JZAccountType", accountType);
				account.put("JZInsertTime", insertTime);
				account.put("nickname", nickname);
				account.put("header_img", headImg);

				jzAccounts.put(loginCode, account);

				// The whole map, including the new entry, is written back in one setObject call.
				setObject(jzAccounts);

			}

		} else {
			// 3.save new informaction
			Map<String, String> account = new HashMap<String, String>();
			account.put("JZToken", token);
			account.put("JZToken_expire", tokenExpire);
			account.put("JZUserId", userId);

			account.put("JZAccountType", accountType);
			account.put("JZInsertTime", insertTime);
			account.put("nickname", nickname);
			account.put("header_img", headImg);

			// With no readable store, a new map holding only this account replaces whatever was
			// stored.
			jzAccounts = new HashMap<String, Map<String, String>>();
			jzAccounts.put(loginCode, account);

			setObject(jzAccounts);
		}
	}

	/**
	 * Like getObject, this returns null when nothing readable is stored.
	 */
	public Map<String, Map<String, String>> getStore() {
		Map<String, Map<String, String>> jzAccounts = getObject();
		if (jzAccounts != null) {
			return jzAccounts;
		}
		return null;
	}
}
