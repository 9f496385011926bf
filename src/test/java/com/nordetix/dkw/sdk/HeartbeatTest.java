/*
 * Checks the anti-addiction path: with anti_indulgence on, login starts HeartbeatService and its
 * alive reports carry the stored role. The time left from the server's daily allowance drives
 * toasts and a forced logout.
 */
package com.nordetix.dkw.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.nordetix.dkw.sdk.info.RoleInfo;
import com.nordetix.dkw.sdk.internal.NordeTixSetting;
import com.nordetix.dkw.sdk.manage.UserInfoManage;
import com.nordetix.dkw.sdk.service.HeartbeatService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.SdkServer;

/** Anti-addiction: the heartbeat service and the prompts on the time that remains. */
public class HeartbeatTest extends SdkTestBase {

    /**
     * Turns anti-addiction on with a report interval, sets the seconds allowed today, and logs in,
     * which starts the service.
     */
    private SdkServer.Account loginWithHeartbeat(int frequency, int allowance) throws Exception {
        server.runtimeConf.put("anti_indulgence", 1).put("heartbeat_frequency", frequency);
        server.dailyAllowanceSeconds = allowance;
        return loggedIn();
    }

    @Test
    public void theServiceReportsAliveWithTheStoredRole() throws Exception {
        loginWithHeartbeat(1, 3600);
        // Robolectric records a started service without running it, so the intent is taken here
        // and the service is built from it below.
        Intent started = shadowOf(application).getNextStartedService();
        assertEquals(HeartbeatService.class.getName(), started.getComponent().getClassName());
        waitFor(() -> "login".equals(server.lastRequest.get("heartbeatReporting").get("status")));
        DkwGameSdk.getInstance().doSubmitRoleInfo(InGameTest.role(RoleInfo.SET_ROLE));
        waitFor(() -> callback.has("role:"));

        ServiceController<HeartbeatService> service = Robolectric.buildService(HeartbeatService.class, started).create().startCommand(0, 1);
        waitFor(() -> "alive".equals(server.lastRequest.get("heartbeatReporting").get("status")));
        Map<String, String> alive = server.lastRequest.get("heartbeatReporting");
        assertEquals(UserInfoManage.getInstance().getUserName(), alive.get("username"));
        assertEquals("勇者", alive.get("role"));
        assertEquals("r1", alive.get("roleid"));
        assertEquals("s1", alive.get("server"));
        // An allowance of 3600 with a one-second interval must bring the remaining time to 3599.
        waitFor(() -> NordeTixSetting.getInstance().getRemain() == 3599);
        // Waits for the remaining-time toast and for no thread to be running in NordeTixSetting,
        // so no work spills into the next test.
        waitFor(() -> ShadowToast.showedToast("心跳：用户当前剩余时间为3599秒") && !threadIn(NordeTixSetting.class));
        service.startCommand(0, 2);
        service.destroy();
    }

    @Test
    public void aboutFiveMinutesLeftIsPrompted() throws Exception {
        loginWithHeartbeat(60, 300);
        // An allowance of exactly 300 seconds is the five-minute case; 200 below gets the
        // under-five-minutes wording, and remain still reads 200.
        waitFor(() -> ShadowToast.showedToast("您游戏游玩剩余时间只剩下5分钟了，请尽快下线"));
        waitFor(() -> !threadIn(NordeTixSetting.class));
    }

    @Test
    public void underFiveMinutesLeftIsPrompted() throws Exception {
        loginWithHeartbeat(60, 200);
        waitFor(() -> ShadowToast.showedToast("您游戏游玩剩余时间小于5分钟了，请尽快下线"));
        assertEquals(200, NordeTixSetting.getInstance().getRemain());
    }

    @Test
    public void minusOneForAPlayerNotCheckedHereCountsDownToALogout() throws Exception {
        server.runtimeConf.put("anti_indulgence", 1);
        checkedAdultAtSubAccounts("13800000041");
        pickSub(0);
        // The player was checked as an adult at the sub-account screen but is not real-named. A
        // used-up day then brings a toast while the player is still logged in, and a logout
        // callback after it.
        assertFalse(UserInfoManage.getInstance().isReanName());
        waitFor(() -> ShadowToast.showedToast("您今天游戏的时间已用完，即将下线！"));
        assertTrue(UserInfoManage.getInstance().isLogin());
        waitFor(() -> callback.has("logout:true"));
        assertFalse(UserInfoManage.getInstance().isLogin());
    }

    @Test
    public void minusOneForACheckedAdultIsNoPrompt() throws Exception {
        server.runtimeConf.put("anti_indulgence", 1).put("real_name", 1);
        checkedAdultAtSubAccounts("13800000042");
        pickSub(0);
        waitFor(() -> NordeTixSetting.getInstance().getRemain() == -1);
        // The sleep gives a delayed prompt time to appear before the negative check.
        Thread.sleep(400);
        idle();
        assertFalse(ShadowToast.showedToast("您今天游戏的时间已用完，即将下线！"));
        assertTrue(UserInfoManage.getInstance().isLogin());
    }
}
