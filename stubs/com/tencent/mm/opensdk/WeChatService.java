// Stand-in for the WeChat sign-in service (WeChat SDK and its OAuth answer): hands back one fixed WeChat account so the app's own login goes on to the cloud.
package com.tencent.mm.opensdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class WeChatService {
    /** The sign-in WeChat hands back: the auth code and the account it stands for. */
    public static final class SignIn {
        public final String code;
        public final String openid;
        public final String unionid;
        public final String nickname;
        public final String headimgurl;

        SignIn(String code, String openid, String unionid, String nickname, String headimgurl) {
            this.code = code;
            this.openid = openid;
            this.unionid = unionid;
            this.nickname = nickname;
            this.headimgurl = headimgurl;
        }
    }

    public interface SignInListener {
        /** errCode 0 is success; signIn is null otherwise. */
        void onSignIn(int errCode, SignIn signIn);
    }

    public static void register(Context context, String appId) {
    }

    /** Answers later on the main thread, as WeChat does when the user comes back from it. */
    public static void signIn(Context context, final SignInListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSignIn(0, new SignIn("standin-auth-code", "standin-openid",
                        "standin-unionid", "WeChatUser", ""));
            }
        });
    }
}
