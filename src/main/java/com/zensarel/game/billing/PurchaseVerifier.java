/*
 * Sends a purchase's package name, product id and purchase token as a URL-encoded form body to the
 * verify endpoint under HttpPostTask.serverUrl. The JSON reply becomes one VerifyResult, which
 * goes to the caller's VerifyListener together with the original PurchaseInfo. The listener is
 * called from inside the HttpRequester response callback, so the result arrives asynchronously. If
 * encoding or starting the request throws, the exception is only printed and the listener is never
 * called.
 */
package com.zensarel.game.billing;

import java.net.URLEncoder;

import app.billing.wrap.PurchaseInfo;
import com.zensarel.game.billing.HttpRequester.HttpResponseListener;
import com.zensarel.game.zombieage3.utils.HttpPostTask;

import org.json.JSONObject;

public class PurchaseVerifier {
	private static final String verifyUrl = "api/iap_verify.php";

	public static void verify(String packageName, PurchaseInfo purchaseInfo, final VerifyListener listener) {
		try {
			String data = "";
			data = URLEncoder.encode("package", "UTF-8") + "=" + URLEncoder.encode(packageName, "UTF-8");
			data += "&" + URLEncoder.encode("sku", "UTF-8") + "=" + URLEncoder.encode(purchaseInfo.getProductId(), "UTF-8");
			data += "&" + URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode(purchaseInfo.getPurchaseToken(), "UTF-8");
			HttpRequester.request(HttpPostTask.serverUrl + verifyUrl, data, new HttpResponseListener() {
				@Override
				public void onResponse(String result) {
					try {
						JSONObject json = new JSONObject(result);
						// An error_code takes priority over any success fields. Codes 1 and 2 both
						// map to ResultError, and any code not listed here, including 0, becomes
						// ServerError.
						if(json.has("error_code")) {
							int errorCode = json.optInt("error_code");
							switch(errorCode) {
							case 99:
								listener.onResult(VerifyResult.WrongRequest, "", purchaseInfo);
								break;
							case 1:
							case 2:
								listener.onResult(VerifyResult.ResultError, "", purchaseInfo);
								break;
							case 3:
								listener.onResult(VerifyResult.InvalidValue, "", purchaseInfo);
								break;
							case 4:
								listener.onResult(VerifyResult.PackageNotFound, "", purchaseInfo);
								break;
							default:
								listener.onResult(VerifyResult.ServerError, "", purchaseInfo);
							}
						} else {
							if(json.has("success_code")) {
								int successCode = json.optInt("success_code");
								// Only success_code 0 with an order_id present counts as OK; for
								// example, success_code 0 without order_id still yields
								// ResultError.
								if(successCode == 0 && json.has("order_id")) {
									String orderId = json.optString("order_id");
									listener.onResult(VerifyResult.OK, orderId, purchaseInfo);
								} else {
									listener.onResult(VerifyResult.ResultError, "", purchaseInfo);
								}
							} else {
								listener.onResult(VerifyResult.ResultError, "", purchaseInfo);
							}
						}
					} catch (Exception e) {
						// Response could not be parsed
						listener.onResult(VerifyResult.ResultError, "", purchaseInfo);
					}
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static enum VerifyResult {
		OK,
		WrongRequest,
		ServerError,
		ResultError,
		InvalidValue,
		PackageNotFound
	}
	
	public static interface VerifyListener {
		/**
		 * orderId is an empty string for every result except OK.
		 */
		public void onResult(VerifyResult result, String orderId, PurchaseInfo purchaseInfo);
	}
}
