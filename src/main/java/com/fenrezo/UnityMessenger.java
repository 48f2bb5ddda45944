/*
 * Forwards native Android events to Unity as string messages. Most public methods turn one event
 * into one UnityPlayer.UnitySendMessage call to the GameObject named by messenger, using a fixed
 * receiver method name. Some payloads are built as JSON by the private toAdJsonString and
 * toIapJsonString helpers or by inline JSONObjects. Others are passed as raw strings, as booleans
 * written as "true"/"false" or "1"/"0", or as numbers in decimal text. The only shared state is
 * that constant target name, and calls need no particular order.
 */
package com.fenrezo;

import com.degoo.diguogameshow.MeltenoSta;
import com.melteno.common.DGLog;
import com.melteno.googlead.common.model.DGAdInfo;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnityMessenger {
	/**
	 * UnitySendMessage finds its receiver by GameObject name, so this value must match the object
	 * in the Unity scene exactly. Every message in this class is addressed through it, so changing
	 * it on one side alone silently drops all events.
	 */
	public static final String messenger = "UnityMessenger";
	
	public static void onAppQuit() {
		UnityPlayer.UnitySendMessage(messenger, "onAppQuit", "");
	}

	public static void onNetworkStatusChange(boolean connected) {
	}

	public static void onEcpmLaunched() {
		UnityPlayer.UnitySendMessage(messenger, "onEcpmLaunched", "");
	}

	public static void onQueryNotificatonSetting(boolean on) {
		// The boolean is sent as the words "true"/"false". Several later methods use "1"/"0"
		// instead, so each Unity receiver must parse the form its own sender uses.
		UnityPlayer.UnitySendMessage(messenger, "onQueryNotificatonSetting", on ? "true" : "false");
	}

	/**
	 * Builds the payload shared by the ad load, show, click and dismiss events. If both values are
	 * null or empty it returns the literal "{}". Otherwise both keys are always present, with null
	 * mapped to "". For example, token "abc" and a null platform give
	 * {"token":"abc","platform":""}.
	 */
	private static String toAdJsonString(String token, String platform) {
		if ((token != null && !token.isEmpty()) || (platform != null && !platform.isEmpty())) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("token", token == null ? "" : token);
				jsonObject.put("platform", platform == null ? "" : platform);
			} catch (JSONException e) {
				// If a put throws, the error is only logged, and whatever keys were already added
				// are still returned.
				DGLog.e("toAdJsonString", e.toString());
			}
			return jsonObject.toString();
		} else {
			return "{}";
		}
	}

	/**
	 * Only the non-null getters of info contribute keys, so the Unity side must treat every field
	 * as optional. Several keys are renamed on the way: currency becomes "currencyCode" and unitId
	 * becomes "adUnitId". info itself is dereferenced without a check and must not be null.
	 */
	private static String toAdJsonString(DGAdInfo info) {
		JSONObject jsonObject = new JSONObject();
		try {
			if (info.getEcpm() != null) {
				// ecpm and revenue are written through Double.toString, so they reach Unity as
				// JSON strings rather than numbers. For example, an ecpm of 1.5 is sent as
				// "ecpm":"1.5".
				jsonObject.put("ecpm", Double.toString(info.getEcpm()));
			}
			if (info.getCurrency() != null) {
				jsonObject.put("currencyCode", info.getCurrency());
			}
			if (info.getRevenue() != null) {
				jsonObject.put("revenue", Double.toString(info.getRevenue()));
			}
			if (info.getToken() != null) {
				jsonObject.put("token", info.getToken());
			}
			if (info.getUnitId() != null) {
				jsonObject.put("adUnitId", info.getUnitId());
			}
			if (info.getPlatform() != null) {
				jsonObject.put("platform", info.getPlatform());
			}
			if (info.getAdType() != null) {
				jsonObject.put("adType", info.getAdType());
			}
			if (info.getNetworkName() != null) {
				jsonObject.put("networkName", info.getNetworkName());
			}
			if (info.getNetworkUnitId() != null) {
				jsonObject.put("networkUnitId", info.getNetworkUnitId());
			}
			if (info.getTransactionId() != null) {
				jsonObject.put("transactionId", info.getTransactionId());
			}
		} catch (JSONException e) {
			DGLog.e("toAdJsonString", e.toString());
		}
		return jsonObject.toString();
	}

	/**
	 * Follows the same rule as the token/platform helper: "{}" when both sku and err are null or
	 * empty. Otherwise it sends {"sku":...,"error":...} with null mapped to "".
	 */
	private static String toIapJsonString(String sku, String err) {
		if ((sku != null && !sku.isEmpty()) || (err != null && !err.isEmpty())) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("sku", sku == null ? "" : sku);
				jsonObject.put("error", err == null ? "" : err);
			} catch (JSONException e) {
				DGLog.e("toIapJsonString", e.toString());
			}
			return jsonObject.toString();
		} else {
			return "{}";
		}
	}

	/**
	 * The second argument of each send is the name of the C# method invoked on the messenger
	 * object. Renaming a string here requires the same rename on the Unity side.
	 */
	public static void onBannerLoaded(String token, String platform) {
		UnityPlayer.UnitySendMessage(messenger, "onBannerLoaded", toAdJsonString(token, platform));
	}

	public static void onBbannerLoaded(String token, String platform) {
		UnityPlayer.UnitySendMessage(messenger, "onBbannerLoaded", toAdJsonString(token, platform));
	}

	public static void onNativeAdLoaded(String token, String platform) {
		UnityPlayer.UnitySendMessage(messenger, "onNativeAdLoaded", toAdJsonString(token, platform));
	}
	
	public static void onInterstitialLoaded(String token, String platform) {
		UnityPlayer.UnitySendMessage(messenger, "onInterstitialLoaded", toAdJsonString(token, platform));
	}
	
	public static void onRewardedVideoLoaded(String token, String platform) {
		UnityPlayer.UnitySendMessage(messenger, "onRewardedVideoLoaded", toAdJsonString(token, platform));
	}
	
	public static void onSplashAdDidLoad(String token, String platform) {
		UnityPlayer.UnitySendMessage(messenger, "onSplashAdDidLoad", toAdJsonString(token, platform));
	}
	
	public static void onBannerShown(String token, String platform) {
		UnityPlayer.UnitySendMessage(messenger, "onBannerShown", toAdJsonString(token, platform));
	}

	public static void onBannerClicked(String token, String platform) {
		UnityPlayer.UnitySendMessage(messenger, "onBannerClicked", toAdJsonString(token, platform));
	}

	public static void onBbannerShown(String token, String platform) {
		UnityPlayer.UnitySendMessage(messenger, "onBbannerShown", toAdJsonString(token, platform));
	}

	public static void onBbannerClicked(String token, String platform) {
		UnityPlayer.UnitySendMessage(messenger, "onBbannerClicked", toAdJsonString(token, platform));
	}

	public static void onNativeAdShown(String token, String platform) {
		UnityPlayer.UnitySendMessage(messenger, "onNativeAdShown", toAdJsonString(token, platform));
	}
	
	public static void onNativeAdClicked(String token, String platform) {
		UnityPlayer.UnitySendMessage(messenger, "onNativeAdClicked", toAdJsonString(token, platform));
	}
	
	public static void onInterstitialShown(String token, String platform) {
		UnityPlayer.UnitySendMessage(messenger, "onInterstitialShown", toAdJsonString(token, platform));
	}
	
	public static void onInterstitialClicked(String token, String platform) {
		UnityPlayer.UnitySendMessage(messenger, "onInterstitialClicked", toAdJsonString(token, platform));
	}
	
	public static void onInterstitialDismissed(String token, String platform) {
		UnityPlayer.UnitySendMessage(messenger, "onInterstitialDismissed", toAdJsonString(token, platform));
	}
	
	public static void onSplashAdDidShown(String token, String platform) {
		UnityPlayer.UnitySendMessage(messenger, "onSplashAdDidShown", toAdJsonString(token, platform));
	}

	public static void onSplashAdDidClicked(String token, String platform) {
		UnityPlayer.UnitySendMessage(messenger, "onSplashAdDidClicked", toAdJsonString(token, platform));
	}
	
	public static void onSplashAdDidDismissed(String token, String platform) {
		UnityPlayer.UnitySendMessage(messenger, "onSplashAdDidDismissed", toAdJsonString(token, platform));
	}
	
	public static void onRewardedVideoShown(String token, String platform) {
		UnityPlayer.UnitySendMessage(messenger, "onRewardedVideoShown", toAdJsonString(token, platform));
	}

	public static void onRewardedVideoCompleted(String token, String platform) {
		UnityPlayer.UnitySendMessage(messenger, "onRewardedVideoCompleted", toAdJsonString(token, platform));
	}

	public static void onRewardedVideoDismissed(String token, String platform) {
		UnityPlayer.UnitySendMessage(messenger, "onRewardedVideoDismissed", toAdJsonString(token, platform));
	}

	public static void onRewardedVideoClicked(String token, String platform) {
		UnityPlayer.UnitySendMessage(messenger, "onRewardedVideoClicked", toAdJsonString(token, platform));
	}

	/**
	 * type is sent as plain decimal text, not JSON.
	 */
	public static void videoDismiss(int type) {
		UnityPlayer.UnitySendMessage(messenger, "videoDismiss", Integer.toString(type));
	}

	/**
	 * The payload is the optional-field JSON from the DGAdInfo overload of toAdJsonString.
	 */
	public static void onAdRevenuePaid(DGAdInfo info) {
		UnityPlayer.UnitySendMessage(messenger, "onAdRevenuePaid", toAdJsonString(info));
	}

	public static void onNativeXDismissed(String data) {
	    UnityPlayer.UnitySendMessage(messenger, "onNativeXDismissed", data == null ? "" : data);
    }

	public static void tapjoyContentIsReady() {
		UnityPlayer.UnitySendMessage(messenger, "tapjoyContentIsReady", "");
	}

	public static void addTapjoyCurrency(int amount) {
		UnityPlayer.UnitySendMessage(messenger, "addTapjoyCurrency", Integer.toString(amount));
	}
	
	/**
	 * A null token is sent as "{}", but a non-null token goes out as the raw string. The receiver
	 * therefore gets either the token text or an empty JSON object.
	 */
	public static void onFBLogin(String accessToken) {
		if (accessToken != null) {
			UnityPlayer.UnitySendMessage(messenger, "onFBLogin", accessToken);
		} else {
			UnityPlayer.UnitySendMessage(messenger, "onFBLogin", "{}");
		}
	}

	public static void onFBGameRequest(JSONObject result, String error) {
	}

	/**
	 * The error text itself is never forwarded: on failure Unity receives only the path, with no
	 * "result" key. With org.json, putting a null path removes the key, so a null path and a
	 * failed request produce "{}".
	 */
	public static void onFBGraphRequest(String path, JSONObject result, String error) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("path", path);
			if (error == null && result != null) {
				jsonObject.put("result", result);
			}
		} catch(JSONException e) {
			DGLog.e("onFBGraphRequest", e.toString());
		}
		UnityPlayer.UnitySendMessage(messenger, "onFBGraphRequest", jsonObject.toString());
	}

	/**
	 * The Unity receiver is named "onFBFriends", not after this method. A missing result or any
	 * error collapses to an empty JSON array.
	 */
	public static void onFBFetchFriends(JSONArray result, String error) {
		if (error == null && result != null) {
			UnityPlayer.UnitySendMessage(messenger, "onFBFriends", result.toString());
		} else {
			UnityPlayer.UnitySendMessage(messenger, "onFBFriends", "[]");
		}
	}

	/**
	 * A successful share forwards result unchanged. Otherwise Unity gets {"err":...}, and a null
	 * error is reported as "Cancel". For example, result and error both null give
	 * {"err":"Cancel"}.
	 */
	public static void onFBShare(JSONObject result, String error) {
		if (error == null && result != null) {
			UnityPlayer.UnitySendMessage(messenger, "onFBShare", result.toString());
		} else {
			if (error == null) {
				error = "Cancel";
			}
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("err", error);
				UnityPlayer.UnitySendMessage(messenger, "onFBShare", jsonObject.toString());
			} catch(JSONException e) {
				DGLog.e("onFBShare", e.toString());
				// The fallback is a literal string, so Unity still receives a message with an err
				// key even if JSON building fails.
				UnityPlayer.UnitySendMessage(messenger, "onFBShare", "{\"err\":null}");
			}
		}
	}

	public static void onFBPromotion(String promotion) {
		// The Unity receiver is "onFBPromotionCode", which differs from this method's name.
		UnityPlayer.UnitySendMessage(messenger, "onFBPromotionCode", promotion == null ? "" : promotion);
	}

	public static void onUnityShareResult(boolean success) {
		UnityPlayer.UnitySendMessage(messenger, "onUnityShareResult", success ? "true" : "false");
	}

	public static void onIabSetupFinished(boolean setupSucceeded) {
		UnityPlayer.UnitySendMessage(messenger, "onIabSetupFinished", setupSucceeded ? "true" : "false");
	}

	public static void onProductPurchaseSucceeded(String result) {
		// The receiver name drops the "on" prefix. A null result becomes "{}", while the
		// deprecated failure variant below maps null to "".
		UnityPlayer.UnitySendMessage(messenger, "productPurchaseSucceeded", result == null ? "{}" : result);
	}

	@Deprecated
	public static void onProductPurchaseFailed(String result) {
		UnityPlayer.UnitySendMessage(messenger, "productPurchaseFailed", result == null ? "" : result);
	}

	public static void onIapPurchaseFailure(String sku, String err) {
		// sku is normalised to "" before the helper runs. A null sku with a null or empty err
		// therefore still yields "{}".
		UnityPlayer.UnitySendMessage(messenger, "onIapPurchaseFailure", toIapJsonString(sku == null ? "" : sku, err));
	}

	public static void onProductValidateSucceeded(String prices) {
		UnityPlayer.UnitySendMessage(messenger, "productValidateSucceeded", prices == null ? "" : prices);
	}

	public static void onSubscriptions(JSONArray result) {
		// A null list is sent as "[]" so the receiver can always parse an array.
		UnityPlayer.UnitySendMessage(messenger, "onSubscriptions", result != null ? result.toString() : "[]");
	}

	// Payloads of two characters or fewer are treated as empty and replaced with "{}"
	public static void onCloudAuth(String result) {
		if (result != null && result.length() > 2) {
			UnityPlayer.UnitySendMessage(messenger, "onCloudAuth", result);
		} else {
			UnityPlayer.UnitySendMessage(messenger, "onCloudAuth", "{}");
		}
	}

	/**
	 * Uses the same length rule as onCloudAuth. For example, "[]" (length 2) is replaced by "{}",
	 * while a three-character payload passes through unchanged.
	 */
	public static void onCloudPullData(String data) {
		if (data != null && data.length() > 2) {
			UnityPlayer.UnitySendMessage(messenger, "onCloudPullData", data);
		} else {
			UnityPlayer.UnitySendMessage(messenger, "onCloudPullData", "{}");
		}
	}

	public static void onCloudPushData(String data) {
		if (data != null && data.length() > 2) {
			UnityPlayer.UnitySendMessage(messenger, "onCloudPushData", data);
		} else {
			UnityPlayer.UnitySendMessage(messenger, "onCloudPushData", "{}");
		}
	}

	public static void onCloudPullDeviceData(String data) {
		if (data != null && data.length() > 2) {
			UnityPlayer.UnitySendMessage(messenger, "onCloudPullDeviceData", data);
		} else {
			UnityPlayer.UnitySendMessage(messenger, "onCloudPullDeviceData", "{}");
		}
	}

	public static void onCloudPushDeviceData(String data) {
		if (data != null && data.length() > 2) {
			UnityPlayer.UnitySendMessage(messenger, "onCloudPushDeviceData", data);
		} else {
			UnityPlayer.UnitySendMessage(messenger, "onCloudPushDeviceData", "{}");
		}
	}

	/**
	 * Uses the same two-character threshold as the cloud callbacks, so "" and "[]" both arrive as
	 * "{}".
	 */
	public static void onNetworkInfo(String info) {
		if (info != null && info.length() > 2) {
			UnityPlayer.UnitySendMessage(messenger, "onNetworkInfo", info);
		} else {
			UnityPlayer.UnitySendMessage(messenger, "onNetworkInfo", "{}");
		}
    }

	public static void onCMPLoadResult(int code) {
		// code goes out as decimal text via String.valueOf.
		UnityPlayer.UnitySendMessage(messenger, "onCMPLoadResult", String.valueOf(code));
    }

	public static void onShowCMP(boolean required) {
		UnityPlayer.UnitySendMessage(messenger, "onShowCMP", required ? "1" : "0");
    }

	public static void onFirebaseShortUrl(String shortLink) {
		UnityPlayer.UnitySendMessage(messenger, "onFirebaseShortUrl", shortLink == null ? "" : shortLink);
	}

	/**
	 * matchType is stored as a JSON number, not a string. A null link removes the "url" key under
	 * org.json, leaving only matchType. If building the object throws, Unity still receives "{}".
	 */
	public static void onFirebaseDynamicLink(long matchType, String link) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("matchType", matchType);
			jsonObject.put("url", link);
			UnityPlayer.UnitySendMessage(messenger, "onFirebaseDynamicLink", jsonObject.toString());
		} catch(JSONException e) {
			UnityPlayer.UnitySendMessage(messenger, "onFirebaseDynamicLink", "{}");
		}
	}

	public static void onRemoteConfigSuccess(boolean success) {
		// The receiver is "onFirebaseRemoteConfig", and the flag is encoded as "1"/"0".
		UnityPlayer.UnitySendMessage(messenger, "onFirebaseRemoteConfig", success ? "1" : "0");
	}

	public static void startInterstitialDidClose() {
		UnityPlayer.UnitySendMessage(messenger, "startInterstitialDidClose", "");
	}

	/**
	 * Only placement ids longer than two characters are reported to MeltenoSta.onAdShow, and that
	 * report happens before the Unity message. Shorter or null ids reach Unity only, with null
	 * sent as "".
	 */
	public static void startInterstitialDidShow(String placementId) {
		if (placementId != null && placementId.length() > 2) {
			MeltenoSta.onAdShow(placementId);
		}
		UnityPlayer.UnitySendMessage(messenger, "startInterstitialDidShow", placementId == null ? "" : placementId);
	}

	public static void startInterstitialDidClick(String placementId) {
		// Uses the same length gate as the show event, but reports through MeltenoSta.onAdClick.
		if (placementId != null && placementId.length() > 2) {
			MeltenoSta.onAdClick(placementId);
		}
		UnityPlayer.UnitySendMessage(messenger, "startInterstitialDidClick", placementId == null ? "" : placementId);
	}

	public static void interstitialDidShow(String placementId) {
		// Unlike the start-interstitial callbacks, these placement events go to Unity only, with
		// null sent as "".
		UnityPlayer.UnitySendMessage(messenger, "interstitialDidShow", placementId == null ? "" : placementId);
	}

	public static void interstitialDidClick(String placementId) {
		UnityPlayer.UnitySendMessage(messenger, "interstitialDidClick", placementId == null ? "" : placementId);
	}

	public static void interstitialDidClose(String placementId) {
		UnityPlayer.UnitySendMessage(messenger, "interstitialDidClose", placementId == null ? "" : placementId);
	}

	public static void stickeeDidShow(String placementId) {
		UnityPlayer.UnitySendMessage(messenger, "stickeeDidShow", placementId == null ? "" : placementId);
	}

	public static void stickeeDidClick(String placementId) {
		UnityPlayer.UnitySendMessage(messenger, "stickeeDidClick", placementId == null ? "" : placementId);
	}

	public static void moreDidShow(String data) {
		UnityPlayer.UnitySendMessage(messenger, "moreDidShow", data == null ? "" : data);
	}

	public static void moreDidClick(String data) {
		UnityPlayer.UnitySendMessage(messenger, "moreDidClick", data == null ? "" : data);
	}

	/**
	 * Both counts are stored as JSON numbers. If building the object throws, Unity gets "{}"
	 * rather than no message.
	 */
	public static void moreDidRefresh(long currentCount, long targetCount) {
		JSONObject jsonObject = new JSONObject();
		try {
			// currentCount is sent under "size" and targetCount under "caches".
			jsonObject.put("size", currentCount);
			jsonObject.put("caches", targetCount);
			UnityPlayer.UnitySendMessage(messenger, "moreDidRefresh", jsonObject.toString());
		} catch(JSONException e) {
			UnityPlayer.UnitySendMessage(messenger, "moreDidRefresh", "{}");
		}
	}

	public static void onRequestPermissionsResult(String json) {
		// A null result is sent as "" rather than as an empty JSON value, so the receiver must
		// handle a blank string.
		UnityPlayer.UnitySendMessage(messenger, "onRequestPermissionsResult", json == null ? "" : json);
	}

	public static void onConsentDismissWithResult(boolean requestAds) {
		UnityPlayer.UnitySendMessage(messenger, "onConsentDismissWithResult", requestAds ? "1" : "0");
	}

	public static void onDataDidChange(String data) {
		// From here to the end of the class, the string payloads are forwarded exactly as given,
		// with no null or empty substitution.
		UnityPlayer.UnitySendMessage(messenger, "onDataDidChange", data);
	}

	public static void onGoogleReviewShowResult(boolean showed) {
		UnityPlayer.UnitySendMessage(messenger, "onGoogleReviewShowResult", showed ? "1" : "0");
	}

	public static void onGoogleReviewLoadResult() {
		UnityPlayer.UnitySendMessage(messenger, "onGoogleReviewLoadResult", "");
	}

	public static void onCreateUid(String uuid) {
		UnityPlayer.UnitySendMessage(messenger, "onCreateUid", uuid);
	}

	public static void onCheckToken(String uuid) {
		UnityPlayer.UnitySendMessage(messenger, "onCheckToken", uuid);
	}

	public static void onRefreshStatus(String data) {
		UnityPlayer.UnitySendMessage(messenger, "onRefreshStatus", data);
	}

	public static void onAuthFacebook(String data) {
		UnityPlayer.UnitySendMessage(messenger, "onAuthFacebook", data);
	}

	public static void onGetPlayer(String data) {
		UnityPlayer.UnitySendMessage(messenger, "onGetPlayer", data);
	}

	public static void onDeviceLogin(String data) {
		UnityPlayer.UnitySendMessage(messenger, "onDeviceLogin", data);
	}

	public static void onFacebookLogin(String data) {
		UnityPlayer.UnitySendMessage(messenger, "onFacebookLogin", data);
	}

	public static void onBindInfo(String data) {
		UnityPlayer.UnitySendMessage(messenger, "onBindInfo", data);
	}

	public static void onDeleteAccount(String data) {
		UnityPlayer.UnitySendMessage(messenger, "onDeleteAccount", data);
	}

	public static void onCancelDeleteAccount(String data) {
		UnityPlayer.UnitySendMessage(messenger, "onCancelDeleteAccount", data);
	}

	public static void onUploadPlayer(String data) {
		UnityPlayer.UnitySendMessage(messenger, "onUploadPlayer", data);
	}

	public static void onDownloadPlayer(String data) {
		UnityPlayer.UnitySendMessage(messenger, "onDownloadPlayer", data);
	}

	public static void onDeletePlayer(String data) {
		UnityPlayer.UnitySendMessage(messenger, "onDeletePlayer", data);
	}

	public static void onCloudDeleteAccount(String data) {
		UnityPlayer.UnitySendMessage(messenger, "onCloudDeleteAccount", data);
	}

	public static void onCloudCancelDeleteAccount(String data) {
		UnityPlayer.UnitySendMessage(messenger, "onCloudCancelDeleteAccount", data);
	}

	public static void onCloudGetAccountStatus(String data) {
		UnityPlayer.UnitySendMessage(messenger, "onCloudGetAccountStatus", data);
	}

	/**
	 * This overload sends the stamp as decimal text to "onTimeServerComplete". The String overload
	 * below targets a different receiver, "onTimeServerCompleteWithInfo".
	 */
	public static void onTimeServerComplete(long stamp) {
		UnityPlayer.UnitySendMessage(messenger, "onTimeServerComplete", Long.toString(stamp));
	}

	public static void onTimeServerComplete(String info) {
		UnityPlayer.UnitySendMessage(messenger, "onTimeServerCompleteWithInfo", info);
	}

	public static void onABTestRequestSuccess(String string) {
		// Both results of this request use "TE"-named receivers, not the method names:
		// "onTERequestSuccess" and "onTERequestFailed".
		UnityPlayer.UnitySendMessage(messenger, "onTERequestSuccess", string);
	}

	/**
	 * Sends {"errorCode":...,"errorMsg":...,"templateIds":[...]}. With org.json, a null code or
	 * message drops its key. An empty templateIds array yields "templateIds":[].
	 */
	public static void onABTestRequestFailed(String errorCode, String errorMessage, String[] templateIds) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("errorCode", errorCode);
			jsonObject.put("errorMsg", errorMessage);
			JSONArray jsonArray = new JSONArray();
			// templateIds is iterated without a null check and must not be null. A null element is
			// stored as JSON null in the array.
			for (String templateId : templateIds) {
				jsonArray.put(templateId);
			}
			jsonObject.put("templateIds", jsonArray);
			UnityPlayer.UnitySendMessage(messenger, "onTERequestFailed", jsonObject.toString());
		} catch(JSONException e) {
			UnityPlayer.UnitySendMessage(messenger, "onTERequestFailed", "{}");
		}
    }

}
