// Stand-in for the WeChat open SDK (payment only, a billing service): no WeChat app runs here, so every
// payment request is answered as cancelled by the user (ERR_USER_CANCEL); only test code may set `answer`.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXAPIFactory {
    /** The errCode every payment gets. Cancelled; tests alone may assign another. */
    public static int answer = BaseResp.ErrCode.ERR_USER_CANCEL;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            private boolean registered;
            private IWXAPIEventHandler handler;

            @Override
            public boolean registerApp(String id) {
                registered = true;
                return true;
            }

            @Override
            public void unregisterApp() {
                registered = false;
                handler = null;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!registered) return false;
                final int errCode = answer;
                // WeChat answers later, on the main thread, as it does when it returns to the app.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (handler == null) return;
                        BaseResp resp = new BaseResp();
                        resp.errCode = errCode;
                        handler.onResp(resp);
                    }
                });
                return true;
            }

            // The real SDK hands WeChat's answer, carried by an intent to the app's entry activity, to the
            // handler. Here WeChat answers directly, so the handler given here receives every later answer.
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler h) {
                handler = h;
                return true;
            }
        };
    }
}
