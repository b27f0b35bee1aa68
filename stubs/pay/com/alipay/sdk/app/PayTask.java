// Stand-in for the Alipay SDK (a billing service): no Alipay runs here, so every payment is answered as
// cancelled by the user (resultStatus "6001"); only test code may set `answer`.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** The resultStatus every payment gets. Cancelled; tests alone may assign another ("9000" is paid). */
    public static String answer = "6001";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", answer);
        result.put("result", "");
        result.put("memo", "");
        return result;
    }
}
