package com.weldatra.paysdk.http;

import com.lidroid.xutils.http.ResponseInfo;

public class RequestUtil {

    /** The reply text as it came; these replies are plain JSON. */
    public static String getResponse(ResponseInfo<String> responseInfo) {
        // The body as text, unchanged; callers parse it with JSONObject.
        return responseInfo.result;
    }
}
