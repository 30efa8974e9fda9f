/*
 * Persists purchase log strings and uploads them. Entries are StringData children of a list group,
 * stored next to a count that save refreshes. readFromStore uses that count to recreate the
 * entries, which the constructor does not build. recordPurchase2 writes into the first empty entry
 * or a new one, then checkAndPushIapLog2 posts every non-empty entry with the account id. An entry
 * is blanked once the server replies with code 0, which makes its slot reusable.
 */
package com.zensarel.game.zombieage3.datasaver;

import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.data.fun.SecureInt;
import com.zensarel.game.fw.data.fun.StringData;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.utils.HttpPostTask;
import com.zensarel.game.zombieage3.utils.PurchaseInfoLog;
import com.zensarel.game.zombieage3.utils.StringResponseTask;

import org.andengine.util.call.Callback;
import org.json.JSONObject;

public class LogInfoGroup extends DataGroup {
	public static final int defaultLogType = 0;
	
	private DataGroup logList;
	private SecureInt  logCount;
	
	public LogInfoGroup(int pId) {
		super(pId);
		// Layout: group 0 holds the count at id 0 and the entry list at id 1.
		DataGroup metadata = append(new DataGroup(0));
		logCount = metadata.append(new SecureInt(0));
		logList = metadata.append(new DataGroup(1));
	}

	@Override
	public void save() {
		// The count is taken from the list just before writing, so the stored count matches the
		// stored entries.
		logCount.setValue(logList.childCount());
		super.save();
	}
	
	public void checkAndPushIapLog2() {
		String accountID = GameData
			.getInstance()
			.getSaveSlot()
			.getAccountId();
			
		// A missing or empty account id is sent as "0".
		if (accountID == null || accountID.length() <= 0) {
			accountID = "0";
		}
		
		int count = logList.childCount();
		
		Logger.info("LogInfoGroup::checkAndPushIapLog() count", count, "accountId", accountID);
		
		for (int i = 0; i < count; i++) {
			StringData entry = logList.getTypedChild(i, StringData.class);
			if (entry != null) {
				final String value = entry.getValue();
					
				Logger.info("LogInfoGroup::checkAndPushIapLog() value", value);
				
				if (value != null && value.length() > 0) {
					// Copied into a final local because accountID may be reassigned above and the
					// anonymous task needs an unchanging value.
					final String uploadAccountId = accountID;
					new StringResponseTask(new Callback<String>() {

						@Override
						public void onCallback(String pResponse) {
							// Parse failures are swallowed. The entry keeps its text and is sent
							// again on the next call.
							try {
								if (pResponse != null) {
									JSONObject json = new JSONObject(pResponse);

									String code = json.getString("code");

									// Code "0" is the only reply that clears the entry; flush
									// writes just that entry.
									if (HttpPostTask.isSameText(code, "0")) {
										
										entry.setValue("");
										entry.flush();
									}
								}
							} catch (Exception e) {
								
							}
						}
					
					}) {
						@Override
						protected String getAddress() {
							return GameData.getHintA();
						}

						@Override
						protected String getUploadData() {
							// The body is the account id and the log text joined by a semicolon,
							// for example "0;" followed by the log when no account is set.
							return TextUtils.format("%s;%s", uploadAccountId, value);
						}
						
					}.start();
				}
			}	
		}
	}
	
	public void recordPurchase2(PurchaseInfoLog pInfoLog) {
		Logger.info("LogInfoGroup::recordPurchase() ", pInfoLog != null);
		
		if (pInfoLog != null) {
			int count = logList.childCount();
			
			StringData entry = null;
			
			// After this loop entry holds the first blank entry, or null when every entry holds
			// text, because non-blank ones are nulled.
			for (int i = 0; i < count; i++) {
				entry = logList.getTypedChild(i, StringData.class);
				
				if (entry.getValue() == null || entry.getValue().length() <= 0) {
					break;
				} else {
					entry = null;
				}
			}
			
			if (entry == null) {
				// The new entry's id is the current child count; for example, three full entries
				// give id 3.
				entry = logList.append(new StringData(logList.childCount()));
			}
			
			if (entry != null) {
				Logger.info("LogInfoGroup::recordPurchase() log.toInfo()", pInfoLog.toLogString() );
				entry.setValue(pInfoLog.toLogString());
				entry.flush();
				
				// Uploads every pending entry, not just the new one.
				checkAndPushIapLog2();
			}
		}
	}

	@Override
	public void readFromStore() {
		super.readFromStore();
		
		// super restores the children already in the list; entries from its size up to the saved
		// count are then created and read. Example: a saved count of 3 with an empty list appends
		// and reads ids 0, 1 and 2.
		int count = logCount.getValue();
		int size = logList.childCount();
		
		for (int i = size; i < count; i++) {
			logList.append(new StringData(i)).readFromStore();
		}
	}
	
}
