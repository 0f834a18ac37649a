/*
 * These tests check how WXEntryActivity handles intents from WeChat. Each test builds an intent
 * the way WeChat would: the real MMessageActV2 sends it, and Robolectric captures the activity
 * start instead of running it. The test then creates the activity with that intent and checks two
 * things. First, that the activity is finishing after onCreate. Second, that the messages it
 * forwarded to UnityPlayer, which the stub logs under the tag "Unity", arrive in the expected
 * order.
 */
package com.evrivia.hud.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

// The real SDK plays WeChat's part; WXEntryActivity is started with the intent it sends.
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /**
     * Robolectric records the SDK's activity start rather than performing it, and
     * getNextStartedActivity takes that recorded intent off the queue, so each call here returns
     * its own intent.
     */
    private static Intent fromWeChat(Bundle bundle) {
        Application app = RuntimeEnvironment.getApplication();
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The response's fields are copied into the bundle at this moment. A test can therefore change
     * the same response object and call this again to get a second, different intent.
     */
    private static Intent answer(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        return fromWeChat(bundle);
    }

    /**
     * Only onCreate runs, so isFinishing is true only if the activity called finish during
     * creation.
     */
    private static void assertHandled(Intent intent) {
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, intent).create().get().isFinishing());
    }

    private static List<String> unity() {
        return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void loginAnswerSendsCodeOrError() {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "abc";
        assertHandled(answer(resp));
        // The code "abc" is still set, yet the expected second message is the error one with
        // argument 0.
        resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        assertHandled(answer(resp));
        assertEquals(Arrays.asList("ReceivingAndroidMessagesObj.ReceiveAuthorizeMsg(abc)",
                "ReceivingAndroidMessagesObj.ReceiveAuthorizeErrorMsg(0)"), unity());
    }

    @Test
    public void shareAnswerReportsOnlySuccess() {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // A new response's int errCode starts at 0, which is ERR_OK, so this answer counts as
        // success.
        assertHandled(answer(resp));
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        assertHandled(answer(resp));
        assertEquals(Arrays.asList("ReceivingAndroidMessagesObj.ReceiveShareCallBack(success)"), unity());
    }

    @Test
    public void weChatRequestSendsNothing() {
        // This is a request from WeChat, not an answer to one: the activity must still finish but
        // forward nothing.
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage();
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        assertHandled(fromWeChat(bundle));
        assertTrue(unity().isEmpty());
    }

    @Test
    public void laterAnswerIsHandledToo() {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        ActivityController<WXEntryActivity> controller =
                Robolectric.buildActivity(WXEntryActivity.class, answer(resp)).create();
        // errCode must be reset explicitly, since the earlier cancel value would otherwise carry
        // over.
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "later";
        Intent later = answer(resp);
        controller.newIntent(later);
        // The activity must replace its intent in onNewIntent, and the later answer's message
        // follows the first one's.
        assertSame(later, controller.get().getIntent());
        assertEquals(Arrays.asList("ReceivingAndroidMessagesObj.ReceiveAuthorizeErrorMsg(0)",
                "ReceivingAndroidMessagesObj.ReceiveAuthorizeMsg(later)"), unity());
    }
}
