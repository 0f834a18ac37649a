/*
 * Passes WeChat SDK callbacks on to the Unity side. On launch and on each new intent, the intent
 * goes to the IWXAPI instance, which calls back onReq or onResp on this activity. onResp sends two
 * kinds of result to the ReceivingAndroidMessagesObj object through UnityPlayer.UnitySendMessage:
 * the auth code from a successful login, and a success string from a successful share. The static
 * activity field holds the live instance, and only that same instance clears it on destroy. Both
 * callbacks finish the activity, so it lives only while one result is handled.
 */
package com.evrivia.hud.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG            = "MicroMsg.WXEntryActivity";
    public static WXEntryActivity activity;
    private IWXAPI                api;

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getSystemService(Context.TELEPHONY_SERVICE);
        super.onCreate(savedInstanceState);

        // Other code can read this field; onDestroy clears it only while it still points at this
        // instance.
        activity = this;
        // 模块的初始化
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        // 执行微信onResp回调
        api.handleIntent(getIntent(), this);
        System.out.println("DDS WXEntryActivity onCreate");
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent() in step with the intent just handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already have overwritten the field, and clearing it unconditionally
        // would drop that instance.
        if(activity==this){
            activity = null;
        }
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
        System.out.println("DDS -------resp code");
        System.out.println("DDS type"+req.getType());
        finish();
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp resp) {
        System.out.println("DDS -------resp code"+resp.errCode);
        System.out.println("DDS type"+resp.getType());
        // A failed login sends "0", so Unity gets an answer for every auth result. The cast is
        // valid only for auth responses.
        if(resp.getType()==ConstantsAPI.COMMAND_SENDAUTH){
            if(resp.errCode==BaseResp.ErrCode.ERR_OK){
                UnityPlayer.UnitySendMessage("ReceivingAndroidMessagesObj", "ReceiveAuthorizeMsg", ((SendAuth.Resp) resp).code);
            }else{
                UnityPlayer.UnitySendMessage("ReceivingAndroidMessagesObj", "ReceiveAuthorizeErrorMsg", "0");

            }

        }

        // A failed or cancelled share sends nothing to Unity.
        if(resp.getType()==ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX){
            if(resp.errCode==BaseResp.ErrCode.ERR_OK){
              UnityPlayer.UnitySendMessage("ReceivingAndroidMessagesObj", "ReceiveShareCallBack", "success");
            }

        }

        // Runs for every response type, including types that neither branch handles.
        finish();


    }

    private static class MyHandler extends Handler {
        /**
         * Weak, so a queued message cannot keep a finished activity alive.
         */
        private final WeakReference<WXEntryActivity> wxEntryActivityWeakReference;

        public MyHandler(WXEntryActivity activity){
            wxEntryActivityWeakReference = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            // Only message code 1 is read, and it carries a JSON string under the key result;
            // other codes are ignored.
            if(msg.what==1) {
                Bundle bundle = msg.getData();
                try {
                    System.out.println("DDS handleMessage" + msg);
                    JSONObject result = new JSONObject(bundle.getString("result"));

                } catch (JSONException e) {

                }
            }
        }
    }

}
