package com.privaria.utils.wxlogin;

import android.content.Context;
import android.util.Log;

import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudUtil;
import com.tencent.mm.opensdk.WeChatService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * WeChat login: signs in with WeChat, stores the account as the current user ("WX:" + unionid)
 * and logs in to the cloud with it. The listener hears once, on the main thread: success when the
 * cloud login event (type 1) comes, an error for a failed WeChat sign-in (its error code) or a
 * lost connection (the event type, 5 or 31).
 */
public class WxLogin {
    private static final String TAG = "WxLogin";

    public interface WxLoginListener {
        void onLoginSuccess();

        void onLoginError(int errno);
    }

    private final Context context;
    private final WxLoginListener listener;

    public WxLogin(Context context, WxLoginListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void startLogin() {
        WeChatService.signIn(context, new WeChatService.SignInListener() {
            @Override
            public void onSignIn(int errCode, WeChatService.SignIn signIn) {
                if (errCode != 0) {
                    listener.onLoginError(errCode);
                    return;
                }
                CloudConfig.LoginUser user = CloudConfig.curUser();
                user.openid = signIn.openid;
                user.unionid = "WX:" + signIn.unionid;
                user.nickname = signIn.nickname;
                user.imageurl = signIn.headimgurl;
                user.appname = CloudConfig.getAppname(context);
                user.save();
                Log.d(TAG, "wechat signed in, cloud login as " + user.unionid);
                if (!EventBus.getDefault().isRegistered(WxLogin.this)) {
                    EventBus.getDefault().register(WxLogin.this);
                }
                CloudUtil.getInstance().startConn();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloudEvent(CloudEvent event) {
        int type = event.getType();
        if (type == 1) {
            EventBus.getDefault().unregister(this);
            listener.onLoginSuccess();
        } else if (type == 5 || type == 31) {
            EventBus.getDefault().unregister(this);
            listener.onLoginError(type);
        }
    }
}
