/*
 * Adapts the plugin framework's analytics interface to the ThinkingData SDK. The constructor pulls
 * developer settings from PluginWrapper, and configDeveloperInfo builds a primary SDK instance
 * plus, optionally, extra instances kept by tag in mThinkingDataTable. Methods without a tag go to
 * the primary instance and do nothing while it is null; tagged methods look up the table and do
 * nothing for an unknown tag. Payloads arrive as Hashtables or JSON strings and are turned into
 * JSONObjects; a "track_update" entry, when present, is lifted out and an updatable event is sent
 * instead of a plain one. Several setters merge into the shared jDynamic object, which the SDK
 * reads back on each event.
 */
package com.belsalix.xsdk.thinkingdata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.TDUpdatableEvent;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.belsalix.xsdk.AnalyticsEventId;
import com.belsalix.xsdk.InterfaceAnalytics;
import com.belsalix.xsdk.PluginHelper;
import com.belsalix.xsdk.PluginWrapper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsAdapter implements InterfaceAnalytics {
	/**
	 * Points at the most recently constructed adapter; it is assigned before configuration runs.
	 */
	static AnalyticsAdapter mInstance = null;
	/**
	 * Filled by casting the constructor's Context, so that context must be an Activity or a
	 * ClassCastException is thrown.
	 */
	Activity mActivity;
	ThinkingAnalyticsSDK mThinkingData;
	/**
	 * Extra SDK instances keyed by tag; putting the same tag twice keeps only the later instance.
	 */
	Hashtable<String, ThinkingAnalyticsSDK> mThinkingDataTable = new Hashtable<>();
	/**
	 * Merged into by setSharedProperties, setDynamicSuperProperties and
	 * setSharedPropertiesWithJsonString.
	 */
	JSONObject jDynamic = new JSONObject();
	static String LOG_TAG = "ThinkingData.AnalyticsAdapter";

	public AnalyticsAdapter(Context context) {
		mActivity = (Activity)context;
		mInstance = this;
		configDeveloperInfo(PluginWrapper.getDeveloperInfo());
	}

	@Override
	public void configDeveloperInfo(Hashtable<String, String> devInfo) {
		// Both keys are required; without them nothing is initialized, mThinkingData stays null
		// and every untagged call becomes a no-op.
		if (devInfo.containsKey("ThinkingData_APPID") && devInfo.containsKey("ThinkingData_URL")) {
			String YOUR_APP_ID = devInfo.get("ThinkingData_APPID");
			String YOUR_SERVER_URL = devInfo.get("ThinkingData_URL");

			// 使用多个数据源
			String prefix = devInfo.get("ThinkingData_Instance");
			if (prefix != null && !prefix.isEmpty()) {
				// Keys are built from the prefix: with ThinkingData_Instance set to "b", the app
				// id and URL come from ThinkingData_APPID_b and ThinkingData_URL_b.
				String APPID = devInfo.get("ThinkingData_APPID_" + prefix);
				String SERVER_URL = devInfo.get("ThinkingData_URL_" + prefix);

				TDConfig otherConfig = TDConfig.getInstance(mActivity, APPID, SERVER_URL);

				if (devInfo.containsKey("ThinkingData_DEBUG")) {
					// Debug mode is turned on only for the exact string "true"; any other value
					// leaves the default mode.
					if (devInfo.get("ThinkingData_DEBUG").equals("true")) {
						otherConfig.setMode(TDConfig.ModeEnum.DEBUG);
					}
				}

				ThinkingAnalyticsSDK otherInstance = ThinkingAnalyticsSDK.sharedInstance(otherConfig);
				mThinkingDataTable.put(prefix, otherInstance);
			}

			// 使用老的接口初始化
			TDConfig config = TDConfig.getInstance(mActivity, YOUR_APP_ID, YOUR_SERVER_URL);
			if (devInfo.containsKey("ThinkingData_DEBUG")) {
				if(devInfo.get("ThinkingData_DEBUG").equals("true")) {
					config.setMode(TDConfig.ModeEnum.DEBUG);
				}
			}
			// Only the primary instance gets auto-tracking; the tagged instances get none of these
			// event types.
			List<ThinkingAnalyticsSDK.AutoTrackEventType> eventTypeList = new ArrayList<>();
			eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
			eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
			eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
			eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_VIEW_SCREEN);
			eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CLICK);
			eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
			mThinkingData = ThinkingAnalyticsSDK.sharedInstance(config);
			mThinkingData.enableAutoTrack(eventTypeList);
			mThinkingData.trackFragmentAppViewScreen();
			// The tracker hands back the live jDynamic object rather than a snapshot, so later
			// merges into it reach every event tracked afterwards.
			mThinkingData.setDynamicSuperPropertiesTracker(new ThinkingAnalyticsSDK.DynamicSuperPropertiesTracker() {
				@Override
				public JSONObject getDynamicSuperProperties() {
					return jDynamic;
				}
			});

			// Developer keys are renamed on the way in, for example AppId becomes app_id and
			// AppSpm becomes spm; absent keys are skipped.
			Hashtable<String, Object> defaultProperties = new Hashtable<>();
			if (devInfo.containsKey("AppId")) {
				defaultProperties.put("app_id", devInfo.get("AppId"));
			}
			if (devInfo.containsKey("Area")) {
				defaultProperties.put("area", devInfo.get("Area"));
			}
			if (devInfo.containsKey("AppType")) {
				defaultProperties.put("app_type", devInfo.get("AppType"));
			}
			if (devInfo.containsKey("AppName")) {
				defaultProperties.put("app_name", devInfo.get("AppName"));
			}
			if (devInfo.containsKey("AppSpm")) {
				defaultProperties.put("spm", devInfo.get("AppSpm"));
			}
			// 设置默认属性
			if (DefaultProperties.getDefaultProperties() != null && !DefaultProperties.getDefaultProperties().isEmpty()) {
				// These entries are put after the developer ones, so a DefaultProperties entry
				// named area replaces the value taken from Area.
				Hashtable<String, String> customDefaultPropertiesTable = DefaultProperties.getDefaultProperties();
				Set<String> keySet = customDefaultPropertiesTable.keySet();
				for (String key : keySet) {
					defaultProperties.put(key, customDefaultPropertiesTable.get(key));
				}
			}
			// setSuperProperties needs a non-null mThinkingData, which holds here because it was
			// assigned above.
			if (!defaultProperties.isEmpty()) {
				setSuperProperties(defaultProperties);
			}
			// 使用NTP服务器校准时间
			if (devInfo.containsKey("AppTimeNTPUrl")) {
				// Without AppTimeNTPUrl, a fixed default NTP host is used for calibration.
				ThinkingAnalyticsSDK.calibrateTimeWithNtp(devInfo.get("AppTimeNTPUrl"));
			} else {
				ThinkingAnalyticsSDK.calibrateTimeWithNtp("time.apple.com");
			}
		}

	}

	/***
	 * 获取账号ID
	 * @return
	 */
	public String getDistinctId() {
		// Returns an empty string instead of null before the primary instance exists.
		if (mThinkingData != null) {
			return mThinkingData.getDistinctId();
		} else {
			return "";
		}
	}

	/***
	 * 创建额外实例
	 * @param tag
	 * @param YOUR_APP_ID
	 * @param YOUR_SERVER_URL
	 */
	public void setNewInstance(String tag, String YOUR_APP_ID, String YOUR_SERVER_URL) {
		// Unlike the instances made in configDeveloperInfo, this one is never put in debug mode,
		// even when ThinkingData_DEBUG is set.
		TDConfig otherConfig = TDConfig.getInstance(mActivity, YOUR_APP_ID, YOUR_SERVER_URL);
		ThinkingAnalyticsSDK otherInstance = ThinkingAnalyticsSDK.sharedInstance(otherConfig);
		mThinkingDataTable.put(tag, otherInstance);
	}

	@Override
	@Deprecated
	public void setDefaultProperties(Hashtable<String, String> devInfo) {
		if (mThinkingData != null) {
			JSONObject jo = new JSONObject(devInfo);
			mThinkingData.setSuperProperties(jo);
		}
	}

	@Override
	public void login(String uniqId) {
		// The primary instance is logged in first, then every tagged instance, so all of them
		// share the same account id.
		if (mThinkingData != null) {
			mThinkingData.login(uniqId);
		}
		if (!mThinkingDataTable.isEmpty() && mThinkingDataTable.size() > 0) {
			Iterator keyIts = mThinkingDataTable.keySet().iterator();
			while(keyIts.hasNext()) {
				String tag = (String) keyIts.next();
				ThinkingAnalyticsSDK analyticsSDK = mThinkingDataTable.get(tag);
				if (analyticsSDK != null) {
					analyticsSDK.login(uniqId);
				}
			}
		}
	}

	/***
	 * 退出登录
	 */
	public void logout() {
		if (mThinkingData != null) {
			// Mirrors login: logs out the primary instance and then each tagged one.
			mThinkingData.logout();
		}
		if (!mThinkingDataTable.isEmpty() && mThinkingDataTable.size() > 0) {
			Iterator keyIts = mThinkingDataTable.keySet().iterator();
			while(keyIts.hasNext()) {
				String tag = (String) keyIts.next();
				ThinkingAnalyticsSDK analyticsSDK = mThinkingDataTable.get(tag);
				if (analyticsSDK != null) {
					analyticsSDK.logout();
				}
			}
		}
	}

	/**
	 * 上报事件
	 * @param eventID
	 * @param devInfo
	 * @throws JSONException
	 */
	public void reportLogEvent(String eventID, Hashtable<String, Object> devInfo) throws JSONException {
		// A JSONException from the calls below is thrown to the caller instead of being logged
		// here.
		if (mThinkingData != null) {
			JSONObject jo = new JSONObject(devInfo);
			// The track_update entry is removed from the properties and used as the update id:
			// {"level":3,"track_update":"u1"} becomes an updatable event with properties
			// {"level":3} and id "u1".
			if (jo.has("track_update")) {
				String track_update = jo.get("track_update").toString();
				jo.remove("track_update");
				mThinkingData.track(new TDUpdatableEvent(eventID, jo, track_update));
			} else {
				mThinkingData.track(eventID, jo);
			}
		}
	}

	/***
	 * 普通事件上报
	 * 多入口单个ID上报
	 * @param eventID
	 * @param tag
	 */
	public void logEvent(String tag, String eventID) {
		// A null or empty tag, or a tag with no instance in the table, drops the event without any
		// log.
		if (tag == null || tag.isEmpty()) {
			return;
		}
		ThinkingAnalyticsSDK otherInstance = mThinkingDataTable.get(tag);
		if (otherInstance != null) {
			otherInstance.track(eventID);
		}
	}

	/***
	 * 普通事件上报
	 * 多入口单个ID上报
	 * @param eventID
	 * @param devInfo
	 * @param tag
	 */
	public void logEvent(String tag, String eventID, Hashtable<String, String> devInfo) {
		if (tag == null || tag.isEmpty()) {
			return;
		}
		try {
			ThinkingAnalyticsSDK otherInstance = mThinkingDataTable.get(tag);
			if (otherInstance != null) {
				JSONObject jo = new JSONObject(devInfo);
				if (jo.has("track_update")) {
					String track_update = jo.get("track_update").toString();
					jo.remove("track_update");
					otherInstance.track(new TDUpdatableEvent(eventID, jo, track_update));
				} else {
					otherInstance.track(eventID, jo);
				}
			}
		} catch (Exception e){
			// Failures are logged under an empty log tag, and the event is dropped.
			Log.e("", e.toString());
		}
	}


	/***
	 * 普通事件上报
	 * 单账号
	 * @param eventID
	 */
	@Override
	public void logEvent(String eventID) {
		if (mThinkingData != null) {
			mThinkingData.track(eventID);
		}
	}

	/***
	 * 普通事件上报
	 * 单账号
	 * @param eventID
	 * @param eventParameters
	 */
	@Override
	@Deprecated
	public void logEvent(String eventID, Hashtable<String, String> eventParameters) {
		if (mThinkingData != null) {
			try {
				JSONObject jo = new JSONObject(eventParameters);
				if (jo.has("track_update")) {
					String track_update = jo.get("track_update").toString();
					jo.remove("track_update");
					mThinkingData.track(new TDUpdatableEvent(eventID, jo, track_update));
				} else {
					mThinkingData.track(eventID, jo);
				}
			} catch (Exception e){
				Log.e("", e.toString());
			}
		}
	}

	@Override
	@Deprecated
	public void logEvent(String eventID, Hashtable<String, String> eventParameters, int duration) {
		;
	}
	@Override
	public void logError(String errorId, String message) {
		;
	}

	/***
	 * 计时事件开始
	 * 多入口单个ID上报
	 * @param eventName
	 * @param tag
	 */
	public void logTimedEventBegin(String tag, String eventName) {
		if (tag == null || tag.isEmpty()) {
			return;
		}
		ThinkingAnalyticsSDK otherInstance = mThinkingDataTable.get(tag);
		if (otherInstance != null) {
			// Starts the timer that the matching logTimedEventEnd closes; both calls must use the
			// same tag and event name.
			otherInstance.timeEvent(eventName);
		}
	}

	/***
	 * 计时事件结束
	 * 多入口单个ID上报
	 * @param eventName
	 * @param tag
	 */
	public void logTimedEventEnd(String tag, String eventName) {
		if (tag == null || tag.isEmpty()) {
			return;
		}
		ThinkingAnalyticsSDK otherInstance = mThinkingDataTable.get(tag);
		if (otherInstance != null) {
			// Ending is just a track of the same event name on the same tagged instance.
			otherInstance.track(eventName);
		}
	}
	/***
	 * 计时事件开始
	 * 单账号
	 * @param eventName 事件名称
	 */
	@Override
	public void logTimedEventBegin(String eventName) {
		if (mThinkingData != null) {
			mThinkingData.timeEvent(eventName);
		}
	}
	/***
	 * 计时事件结束
	 * 单账号
	 * @param eventName 事件名称
	 */
	@Override
	public void logTimedEventEnd(String eventName) {
		if (mThinkingData != null) {
			// Must be given the same eventName as logTimedEventBegin for that timing to be closed.
			mThinkingData.track(eventName);
		}
	}
	public void logTimedEventWithLabelBegin(JSONObject eventInfo) {
		;
	}
	public void logTimedEventWithLabelEnd(JSONObject eventInfo) {
		;
	}
	
	/***
	 * 设置公共属性 有效 单例除外
	 * @param event 设置某个事件属性
	 * @param devInfo 属性
	 */
	@Deprecated
	public void setSharedProperties(String event, Hashtable<String, String> devInfo) {
		// Entries are merged into jDynamic, overwriting values under the same key; a failing entry
		// is printed and the remaining entries still go in.
		Iterator it = devInfo.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			try {
				jDynamic.put(String.valueOf(entry.getKey()), entry.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/***
	 * 设置公共属性 有效 单例除外
	 * @param devInfo 属性
	 */
	public void setSuperProperties(Hashtable<String, Object> devInfo) {
		// These static properties reach the primary instance only; tagged instances never receive
		// them.
		if (mThinkingData != null) {
			JSONObject jo = new JSONObject(devInfo);
			mThinkingData.setSuperProperties(jo);
		}
	}

	/***
	 * 设置动态公共属性 有效 单例除外
	 * @param devInfo 属性
	 */
	public void setDynamicSuperProperties(Hashtable<String, Object> devInfo) {
		// Same merge into jDynamic as setSharedProperties; the tracker reads the values again for
		// every later event.
		Iterator it = devInfo.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			try {
				jDynamic.put(String.valueOf(entry.getKey()), entry.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void reportPurchaseEvent(String event, Hashtable<String, Object> eventParameters) {
	}
	public void reportPurchaseEvent(Hashtable<String, Object> eventParameters) {
	}
	/***
	 * 设置属性
	 * 多入口单个ID上报
	 * @param tag
	 * @param action
	 * @param user_info
	 */
	public void setUserProperties(String tag, String action, Hashtable<String, Object> user_info) {
		// The JSON body and the key list are both built before the tag check; USER_UNSET sends
		// only the key list and USER_DELETE sends neither.
		JSONObject jo = new JSONObject();
		List<String> dataArray = new ArrayList<String>();
		if (user_info != null) {    // 遍历
			Set<String> keys = user_info.keySet();
			for (String key:keys) {
				try {
					jo.put(key, user_info.get(key));
					dataArray.add(key);
				} catch (JSONException e) {
					logE("Exception in setUserProperties", e);
				}
			}
		}
		if (tag == null || tag.isEmpty()) {
			return;
		}
		ThinkingAnalyticsSDK otherInstance = mThinkingDataTable.get(tag);
		if (otherInstance != null) {
			// action must not be null, because a switch on a null String throws
			// NullPointerException; an action matching no AnalyticsWrapper constant sends nothing.
			switch (action) {
				case AnalyticsWrapper.USER_SET_ONCE:
					otherInstance.user_setOnce(jo);
					break;
				case AnalyticsWrapper.USER_SET:
					otherInstance.user_set(jo);
					break;
				case AnalyticsWrapper.USER_ADD:
					otherInstance.user_add(jo);
					break;
				case AnalyticsWrapper.USER_APPEND:
					otherInstance.user_append(jo);
					break;
				case AnalyticsWrapper.USER_UNIQ_APPEND:
					otherInstance.user_uniqAppend(jo);
					break;
				case AnalyticsWrapper.USER_UNSET:
					otherInstance.user_unset(dataArray.toArray(new String[0]));
					break;
				case AnalyticsWrapper.USER_DELETE:
					otherInstance.user_delete();
					break;
			}
		}
	}

	/***
	 * 设置属性
	 * @param action
	 * @param user_info
	 */
	public void setUserProperties(String action, Hashtable<String, Object> user_info) {
		JSONObject jo = new JSONObject();
		List<String> dataArray = new ArrayList<String>();
		if (user_info != null) {    // 遍历
			Set<String> keys = user_info.keySet();
			for (String key:keys) {
				try {
					jo.put(key, user_info.get(key));
					dataArray.add(key);
				} catch (JSONException e) {
					logE("Exception in setUserProperties", e);
				}
			}
		}
		// Same dispatch as the tagged overload, but on the primary instance and only once that
		// instance exists.
		if (mThinkingData != null) {
			switch (action) {
				case AnalyticsWrapper.USER_SET_ONCE:
					mThinkingData.user_setOnce(jo);
					break;
				case AnalyticsWrapper.USER_SET:
					mThinkingData.user_set(jo);
					break;
				case AnalyticsWrapper.USER_ADD:
					mThinkingData.user_add(jo);
					break;
				case AnalyticsWrapper.USER_APPEND:
					mThinkingData.user_append(jo);
					break;
				case AnalyticsWrapper.USER_UNIQ_APPEND:
					mThinkingData.user_uniqAppend(jo);
					break;
				case AnalyticsWrapper.USER_UNSET:
					mThinkingData.user_unset(dataArray.toArray(new String[0]));
					break;
				case AnalyticsWrapper.USER_DELETE:
					mThinkingData.user_delete();
					break;
			}
		}
	}

	public void sendAdRevenue(String channel, Hashtable<String, Object> linkInfo) {
		;
	}

	/***
	 * 上报广告收益
	 * @param devInfo
	 */
	public void sendAdRevenue(Hashtable<String, Object> devInfo) {
		try {
			// 创建数据
			JSONObject properties = new JSONObject();
			// Only Admob revenue, spelled either Admob or admob, is reported; any other channel,
			// or no channel, sends nothing.
			if (devInfo.containsKey("channel")) {
				if (String.valueOf(devInfo.get("channel")).equals("Admob") || String.valueOf(devInfo.get("channel")).equals("admob")) {
					// value is in micro-units: 1500000 becomes 1.5 in kms_ad_value; a value that
					// is not a whole number fails Long.valueOf, and the outer catch drops the
					// whole event.
					if (devInfo.containsKey("value")) {
						// 微单位换算
						properties.put("kms_ad_value",Long.valueOf(devInfo.get("value").toString())*0.000001);
					}
					if (devInfo.containsKey("adType")) {
						properties.put("kms_ad_type", devInfo.get("adType").toString());
					}

					if (devInfo.containsKey("adInstanceId")) {
						properties.put("kms_ad_instance_id", devInfo.get("adInstanceId").toString());
					}

					if (devInfo.containsKey("adId")) {
						properties.put("kms_ad_id", devInfo.get("adId").toString());
					}

					if (devInfo.containsKey("precisionType")) {
						properties.put("kms_ad_value_precision_type", devInfo.get("precisionType"));
					}

					if (devInfo.containsKey("currencyCode")) {
						properties.put("kms_ad_value_currency_code", devInfo.get("currencyCode"));
					}

					// The properties are serialized and reparsed by the untagged
					// logEventWithJsonString, so the event goes to the primary instance as
					// kms_get_ad_value.
					logEventWithJsonString("kms_get_ad_value", properties.toString());
				}
			}
		}catch (Exception e) {
			Log.d("Thinkingdata", e.toString());
		}
	}

	@Override
	public void setSessionContinueMillis(int millis) {
		;
	}
	@Override
	public void setCaptureUncaughtException(boolean isEnabled) {
		;
	}
	@Override
	public void startSession(String appKey) {
		;
	}
	@Override
	public void stopSession() {
		;
	}

	public void setSharedPropertiesWithJsonString(String jsonString) {
		try {
			// Every top-level key is copied into jDynamic; a parse error copies nothing, while a
			// failure partway leaves the keys already copied in place.
			JSONObject jo = new JSONObject(jsonString);
			Iterator<String> it = jo.keys();
			while(it.hasNext()) {
				String key = it.next();
				jDynamic.put(key, jo.get(key));
			}
		} catch (Exception e) {
			logE("Exception in setSharedPropertiesWithJsonString", e);
		}
	}

	public void logEventWithJsonString(String tag, String eventName, String param) {
		if (tag == null || tag.isEmpty()) {
			return;
		}
		// Same track_update handling as the Hashtable overloads; invalid JSON in param is logged
		// and the event is dropped.
		ThinkingAnalyticsSDK otherInstance = mThinkingDataTable.get(tag);
		if (otherInstance != null) {
			try {
				JSONObject jo = new JSONObject(param);
				if (jo.has("track_update")) {
					String tu = jo.getString("track_update");
					jo.remove("track_update");
					otherInstance.track(new TDUpdatableEvent(eventName, jo, tu));
				} else {
					otherInstance.track(eventName, jo);
				}
			} catch (Exception e) {
				logE("Exception in logEventWithJsonString", e);
			}
		}
	}
	public void logEventWithJsonString(String eventName, String param) {
		if (mThinkingData != null) {
			try {
				JSONObject jo = new JSONObject(param);
				if (jo.has("track_update")) {
					String tu = jo.getString("track_update");
					jo.remove("track_update");
					mThinkingData.track(new TDUpdatableEvent(eventName, jo, tu));
				} else {
					mThinkingData.track(eventName, jo);
				}
			} catch (Exception e) {
				logE("Exception in logEventWithJsonString", e);
			}
		}
	}

	public void logEventWithJsonString(Hashtable<String,Object> data) {
		if (mThinkingData != null) {
			try {
				// Both eventId and eventParam must be present; eventParam is turned into a string
				// with String.valueOf and then parsed, so it must hold JSON text.
				if (!data.containsKey("eventId") || !data.containsKey("eventParam")) {
					return;
				}
				String eventId = String.valueOf(data.get("eventId"));
				String eventParam = String.valueOf(data.get("eventParam"));
				JSONObject jo = new JSONObject(eventParam);
				if (jo.has("track_update")) {
					String tu = jo.getString("track_update");
					jo.remove("track_update");
					mThinkingData.track(new TDUpdatableEvent(eventId, jo, tu));
				} else {
					mThinkingData.track(eventId, jo);
				}
			} catch (Exception e) {
				logE("Exception in logEventWithJsonString", e);
			}
		}
	}
	public void setUserInfo(Hashtable<String, String> userInfo) {
		;
	}
	public void logEventWithDuration(JSONObject eventInfo) {
		;
	}
	public void logEventWithDurationParams(JSONObject eventInfo) {
		;
	}
	public void logEventWithDurationLabel(JSONObject eventInfo) {
		;
	}
	public void logEventWithLabel(JSONObject eventInfo) {
		;
	}
	public void logTimedKVEventBegin(JSONObject eventInfo) {
		;
	}
	public void logTimedKVEventEnd(JSONObject eventInfo) {
		;
	}

	@Deprecated
	public void purchaseLogEvent(Hashtable<String, String> purchaseInfo) {
		;
	}

	@Deprecated
	public void purchaseLogEvent(String eventID, Hashtable<String, String> purchaseInfo) {
		;
	}

	public boolean isValid() {
		// Always false, whatever state the adapter is in.
		return false;
	}

	public void reportLogEvent(String eventID, Hashtable<String, Object> eventParameters, int duration) {
		;
	}
	@Override
	public void setDebugMode(boolean isDebug) {
	}

	@Override
	public boolean isSupportFunction(String funcName) {
		boolean isSupport = false;

		// getMethods lists every public method, including inherited ones, so matching is by name
		// alone: "logEvent" matches any overload and "toString" also returns true.
		Method[] methods = AnalyticsAdapter.class.getMethods();

		for (Method method : methods) {
			if (method.getName().equals(funcName)) {
				isSupport = true;
				break;
			}
		}

		return isSupport;
	}
	/**
	 * logE, logD and logI go through PluginHelper, while logW writes to the Android log directly.
	 */
	protected static void logE(String msg, Exception e) {
		PluginHelper.logE(LOG_TAG, msg, e);
	}

	protected static void logD(String msg) {
		PluginHelper.logD(LOG_TAG, msg);
	}

	protected static void logI(String msg) {
		PluginHelper.logI(LOG_TAG, msg);
	}

	protected static void logW(String msg) {
		Log.w(LOG_TAG, msg);
	}

	@Override
	public String getPluginName() {
		return "thinkingdata";
	}

	@Override
	public String getPluginVersion() {
		return "0.0.1";
	}

	@Override
	public String getSDKVersion() {
		return "2.8.2";
	}

	@Override
	public AnalyticsEventId getEventIdList() {
		// No event id list is provided; callers always get null.
		return null;
	}
}
