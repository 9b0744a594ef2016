package com.zensatra.sdk;

import com.zensatra.sdk.core.RequestListener;
import com.zensatra.sdk.core.RequestResult;
import com.zensatra.sdk.http.JsonObjectResponseHandler;
import com.zensatra.sdk.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of a verification-code request (/sms/send and /user/fpCodeSend). Server protocol:
 * <ul>
 * <li>rcode 0: the code was sent; the listener gets SMS_CODE_SEND_SUCCESS with rdesc (shown as toast).</li>
 * <li>rcode 2: a code was already sent and cannot be sent again yet; result.time holds the seconds
 * left, and the listener gets SMS_CODE_SENDING with those seconds as digits, e.g. "42".</li>
 * <li>any other rcode: the listener gets failResult with rdesc.</li>
 * </ul>
 * A transport failure gives failResult with jzyx_request_fail, an unreadable body failResult with
 * jzyx_resolve_response_json_exception.
 */
public class CodeSendResponseHandler extends JsonObjectResponseHandler {
    private final RequestListener listener;
    private final RequestResult failResult;

    public CodeSendResponseHandler(RequestListener listener, RequestResult failResult) {
        this.listener = listener;
        this.failResult = failResult;
    }

    @Override
    public void onSuccess(String responseBody) {
        try {
            JSONObject result = new JSONObject(responseBody);
            int rcode = result.getInt("rcode");
            String rdesc = Util.utfDecode(result.getString("rdesc"));
            if (rcode == 0) {
                listener.onResult(RequestResult.JZYX_ACTION_RET_SMS_CODE_SEND_SUCCESS, rdesc);
            } else if (rcode == 2) {
                long seconds = new JSONObject(result.getString("result")).getLong("time");
                listener.onResult(RequestResult.JZYX_ACTION_RET_SMS_CODE_SENDING, String.valueOf(seconds));
            } else {
                listener.onResult(failResult, rdesc);
            }
        } catch (JSONException e) {
            Util.logE(responseBody, e);
            listener.onResult(failResult, Util.getText("jzyx_resolve_response_json_exception"));
        }
    }

    @Override
    public void onFailure(Throwable throwable) {
        listener.onResult(failResult, Util.getText("jzyx_request_fail"));
    }
}
