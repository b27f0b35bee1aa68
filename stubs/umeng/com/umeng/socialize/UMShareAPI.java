// Stand-in for the Umeng sign-in service (WeChat/QQ cannot be reached here): the signed-in platform user comes from system properties umeng.wx.uid / umeng.qq.uid (with optional umeng.wx.name, umeng.wx.iconurl and the qq ones); with no uid set the sign-in fails.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    private static UMShareAPI instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * Calls onStart, then, on the main thread, onComplete with the user's "uid", "name" and
     * "iconurl", or onError when no user is set for the platform.
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        String prefix = platform == SHARE_MEDIA.WEIXIN ? "umeng.wx." : "umeng.qq.";
        String uid = System.getProperty(prefix + "uid", "");
        listener.onStart(platform);
        if (uid.isEmpty()) {
            String label = platform == SHARE_MEDIA.WEIXIN ? "微信" : "QQ";
            handler.post(() -> listener.onError(platform, UMAuthListener.ACTION_GET_PROFILE,
                    new IllegalStateException("没有可用的" + label + "账号")));
            return;
        }
        Map<String, String> data = new HashMap<>();
        data.put("uid", uid);
        data.put("name", System.getProperty(prefix + "name", ""));
        data.put("iconurl", System.getProperty(prefix + "iconurl", ""));
        handler.post(() -> listener.onComplete(platform, UMAuthListener.ACTION_GET_PROFILE, data));
    }

    // The stand-in opens no platform screen, so there is no result to take.
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
