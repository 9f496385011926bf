/*
 * Runs the SDK's three network calls (startup configuration, role-info upload and heartbeat), each
 * on a new background thread, and hands init and role results back through a Handler on the main
 * looper. init() fills the shared InitBean through buildInitBean and, on success, copies its
 * switches into NordeTixSetting. heartbeatReporting() does nothing unless NordeTixSetting's
 * heartbeat switch, which init sets, is on. Role results go to the callback captured at
 * construction, and the role, role ID and server ID are then stored in UserInfoManage, which
 * heartbeat requests read back.
 */
package com.nordetix.dkw.sdk.manage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.nordetix.dkw.sdk.DkwGameSdk;
import com.nordetix.dkw.sdk.bean.InitBean;
import com.nordetix.dkw.sdk.callback.NordeTixCallback;
import com.nordetix.dkw.sdk.info.ErrorInfo;
import com.nordetix.dkw.sdk.info.RoleInfo;
import com.nordetix.dkw.sdk.internal.NordeTixSetting;
import com.nordetix.dkw.sdk.net.HttpConnectionUtils;
import com.nordetix.dkw.sdk.net.HttpUrls;
import com.nordetix.dkw.sdk.utils.DeviceUtils;
import com.nordetix.dkw.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Des:SDK网络连接管理类
 * 1、初始化SDK
 * 2、上传角色信息
 * 3、上报心跳
 */
public class SdkConnectManage {

    //SDK初始化

    private static final int INIT = 0;
    /**
     * Values of the "type" key in each message Bundle; mainHandler switches on them to pick which
     * callback to call.
     */
    private static final int SUBMIT_ROLE_INFO = 1;

    /**
     * Created lazily by getInstance; the callback field and mainHandler belong to this one
     * instance.
     */
    private static SdkConnectManage sdkConnectManage;
    /**
     * Assigned only in the constructor, so a callback set on DkwGameSdk after the first
     * getInstance call is never seen here.
     */
    private NordeTixCallback nordeTixCallback;

    /**
     * 构造方法私有化
     */
    private SdkConnectManage() {
        nordeTixCallback = DkwGameSdk.getInstance().getZySdkCallback();
    }

    /**
     * The first call builds the instance, and with it mainHandler bound to the main looper,
     * whatever thread makes the call.
     */
    public static SdkConnectManage getInstance() {
        if (sdkConnectManage == null) {
            sdkConnectManage = new SdkConnectManage();
        }
        return sdkConnectManage;
    }

    /**
     * 初始化SDK
     */
    public void init() {
        // The request runs off the calling thread; the outcome reaches onInit only once
        // mainHandler delivers the message on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = HttpUrls.GET_RUNTIME_CONF;
                String responseInfo = HttpConnectionUtils.doPost(path, "init", null);
                // An empty response leaves InitBean untouched, and so does a data block that fails
                // to parse; the check below counts only data parsed from this response.
                InitBean.DataBean previousData = InitBean.getInstance().getData();
                if (!TextUtils.isEmpty(responseInfo)) {
                    buildInitBean(responseInfo);
                }
                Message msg = mainHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putInt("type", INIT);
                // Success needs both code 15 and a data block parsed from this response. A parse
                // failure can update the code and still leave old data in place.
                if (InitBean.getInstance().getCode() == 15 && InitBean.getInstance().getData() != previousData) {
                    LogUtil.d("初始化成功");
                    // An anti_indulgence of 0 turns heartbeats off and any other value turns them
                    // on; buildInitBean stores 0 when the field is JSON null, so
                    // {"anti_indulgence":null} disables heartbeats.
                    if (InitBean.getInstance().getData().getAnti_indulgence() == 0) {
                        NordeTixSetting.getInstance().setOpenHeartbeat(false);
                    } else {
                        NordeTixSetting.getInstance().setOpenHeartbeat(true);
                    }
                    // Same rule for real_name: 0, which is also the fallback for JSON null,
                    // disables the real-name switch, and any other value such as 1 enables it.
                    if (InitBean.getInstance().getData().getReal_name() == 0) {
                        NordeTixSetting.getInstance().setOpenReanName(false);
                    } else {
                        NordeTixSetting.getInstance().setOpenReanName(true);
                    }
                    // Copied into NordeTixSetting exactly as received, with no range check.
                    NordeTixSetting.getInstance().setHeartbeatFrequency(InitBean.getInstance().getData().getHeartbeat_frequency());
                    NordeTixSetting.getInstance().setInitSuccess(true);
                    bundle.putBoolean("isInit", true);
                } else {
                    LogUtil.d("初始化失败");
                    // Failure also clears any earlier success flag, so a repeated init that fails
                    // marks the SDK as not initialised.
                    NordeTixSetting.getInstance().setInitSuccess(false);
                    bundle.putBoolean("isInit", false);
                }
                msg.setData(bundle);
                // Sent on failure as well, so each init() call leads to one onInit call with true
                // or false.
                mainHandler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * Uploads the role fields of roleInfo; the role, role ID and server ID reach UserInfoManage
     * only when a parseable response comes back and mainHandler handles it.
     */
    public void submitRoleInfo(RoleInfo roleInfo) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                String path = HttpUrls.SET_ROLE_INFO;
                // The value of getsUserId() is sent under the key "userName".
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("infoType", roleInfo.getInfoType());
                param.put("userName", roleInfo.getsUserId());
                param.put("roleId", roleInfo.getRoleId());
                param.put("roleName", roleInfo.getRoleName());
                param.put("roleLevel", roleInfo.getRoleLevel());
                param.put("serverName", roleInfo.getServerName());
                param.put("serverId", roleInfo.getServerId());
                param.put("vip", roleInfo.getVip());
                param.put("fightValue", roleInfo.getFightValue());
                param.put("partyId", roleInfo.getPartyId());
                param.put("partyName", roleInfo.getPartyName());
                String responseInfo = HttpConnectionUtils.doPost(path, "submitRoleInfo", param);
                // doPost reports an HTTP error itself and answers ""; a failed connection (null) is
                // reported below.
                if (!TextUtils.isEmpty(responseInfo)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo);
                        // Result fields and the role identity travel together in the Bundle so the
                        // main-thread handler can both report and store them.
                        Message msg = mainHandler.obtainMessage();
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", SUBMIT_ROLE_INFO);
                        // getInt and getString throw JSONException when code or message is
                        // missing, which lands in the catch below and no message is sent.
                        bundle.putInt("code", jsonObject.getInt("code"));
                        bundle.putString("msg", jsonObject.getString("message"));
                        bundle.putString("roleName", roleInfo.getRoleName());
                        bundle.putString("roleId", roleInfo.getRoleId());
                        bundle.putString("serverId", roleInfo.getServerId());
                        msg.setData(bundle);
                        mainHandler.sendMessage(msg);
                    } catch (JSONException e) {
                        if (nordeTixCallback != null) {
                            // This failure callback runs on the worker thread, unlike
                            // onSubmitRoleInfoResult, which runs on the main thread.
                            nordeTixCallback.onFail(ErrorInfo.JSON_ERROR_CODE, "上传角色信息网络请求结果json字符串解析失败");
                        }
                    }
                } else if (responseInfo == null && nordeTixCallback != null) {
                    nordeTixCallback.onFail(ErrorInfo.NET_ERROR_CODE, "上传角色信息网络请求失败");
                }
            }
        }).start();
    }


    /**
     * 上报心跳
     */
    public void heartbeatReporting(final String accessToken, final String userName, final String status) {

        // Returns before any request when init left the heartbeat switch off, and in that case the
        // heartbeat service below is not started either.
        if (!NordeTixSetting.getInstance().isOpenHeartbeat()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = HttpUrls.HEARTBEAT_REPORTING;
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("accesstoken", accessToken);
                param.put("username", userName);
                // Server, role and role ID come from UserInfoManage, which mainHandler fills after
                // a role upload gets a parseable response.
                param.put("server", UserInfoManage.getInstance().getServer());
                param.put("role", UserInfoManage.getInstance().getRole());
                param.put("roleid", UserInfoManage.getInstance().getRoleId());
                param.put("phonebrand", DeviceUtils.getDeviceName());
                param.put("version", DeviceUtils.getOSVersion());
                param.put("resolution", DeviceUtils.getResolvPower());
                param.put("status", status);

                String responseInfo = HttpConnectionUtils.doPost(path, "heartbeatReporting", param);
                if (!TextUtils.isEmpty(responseInfo)) {
                    JSONObject responseObject = null;
                    try {
                        responseObject = new JSONObject(responseInfo);
                        // Code and message are stored before data is read, so a response without a
                        // data object still updates them and then ends in the catch.
                        NordeTixSetting.getInstance().setHeartbeatCode(responseObject.getInt("code"));
                        NordeTixSetting.getInstance().setHeartbeatMsg(responseObject.getString("message"));
                        JSONObject dataobject = responseObject.getJSONObject("data");
                        if (dataobject != null) {
                            // remain must read as an integer; otherwise the JSONException leaves
                            // the previous remain in place.
                            NordeTixSetting.getInstance().setRemain(dataobject.getInt("remain"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
        // Checked on the calling thread right after the request thread starts, so a "login" status
        // starts the service whether or not the request succeeds.
        if ("login".equals(status)) {
            NordeTixSetting.getInstance().startHearbeatService();
        }
    }

    /**
     * Parses the init response into InitBean; a, code and data are each stored only if parsing
     * gets that far, and data is replaced by a new DataBean rather than changed in place, which
     * lets init() detect fresh data by reference.
     */
    public void buildInitBean(String json) {
        try {
            JSONObject responseObject = new JSONObject(json);
            InitBean.getInstance().setA(responseObject.getString("a"));
            InitBean.getInstance().setCode(responseObject.getInt("code"));

            // getJSONObject throws when data is absent or not an object, which ends the parse
            // after a and code were already set.
            JSONObject dataobject = responseObject.getJSONObject("data");
            if (dataobject != null && !"null".equals(responseObject)) {
                InitBean.DataBean dataBean = new InitBean.DataBean();
                dataBean.setTimestamp(dataobject.getInt("timestamp"));
                dataBean.setHeartbeat_frequency(dataobject.getInt("heartbeat_frequency"));
                // For each optional field, a JSON null reads back as the text "null" and falls to
                // the default (0 or ""), while a missing key still throws from get and aborts the
                // whole parse.
                if (dataobject.get("anti_indulgence") != null && !"null".equals(dataobject.getString("anti_indulgence"))) {
                    dataBean.setAnti_indulgence(dataobject.getInt("anti_indulgence"));
                } else {
                    dataBean.setAnti_indulgence(0);
                }
                if (dataobject.get("visible_float") != null && !"null".equals(dataobject.getString("visible_float"))) {
                    dataBean.setVisible_float(dataobject.getInt("visible_float"));
                } else {
                    dataBean.setVisible_float(0);
                }
                if (dataobject.get("visible_float_url") != null && !"null".equals(dataobject.getString("visible_float_url"))) {
                    dataBean.setVisible_float_url(dataobject.getString("visible_float_url"));
                } else {
                    dataBean.setVisible_float_url("");
                }
                if (dataobject.get("real_name") != null && !"null".equals(dataobject.getString("real_name"))) {
                    dataBean.setReal_name(dataobject.getInt("real_name"));
                } else {
                    dataBean.setReal_name(0);
                }
                if (dataobject.get("notice_list") != null && !"null".equals(dataobject.getString("notice_list"))) {
                    // getListByJSONArray throws on a bad notice, which also aborts this parse; a
                    // JSON-null notice_list gives an empty list.
                    dataBean.setNotice_list(getListByJSONArray(dataobject.getJSONArray("notice_list")));
                } else {
                    dataBean.setNotice_list(new ArrayList<InitBean.DataBean.NoticeBean>());
                }

                if (dataobject.get("quick_login_url") != null && !"null".equals(dataobject.getString("quick_login_url"))) {
                    dataBean.setQuick_login_url(dataobject.getString("quick_login_url"));
                } else {
                    dataBean.setQuick_login_url("");
                }

                if (dataobject.get("assistant_wechat") != null && !"null".equals(dataobject.getString("assistant_wechat"))) {
                    dataBean.setAssistant_wechat(dataobject.getString("assistant_wechat"));
                } else {
                    dataBean.setAssistant_wechat("");
                }
                // close_jump has no else branch, so when it is JSON null the DataBean keeps its
                // own initial value; a close_jump object with a missing field gives null from
                // getCloseJumpJson.
                if (dataobject.get("close_jump") != null && !"null".equals(dataobject.getString("close_jump"))) {
                    dataBean.setClose_jump(getCloseJumpJson(dataobject.getJSONObject("close_jump")));
                }
                // These two are read without the JSON-null fallback used above, so both keys must
                // be present or the parse aborts.
                dataBean.setTeenageTips(dataobject.getString("teenageTips"));
                dataBean.setCustomerTips(dataobject.getString("customer_tips"));


                // Reached only after every field parsed, so a partly parsed DataBean never
                // replaces the previous one.
                InitBean.getInstance().setData(dataBean);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a CloseJumpBean, turning each JSON-null field into ""; a missing key is caught here
     * and the method returns null instead of throwing to buildInitBean.
     */
    private InitBean.DataBean.CloseJumpBean getCloseJumpJson(JSONObject closeJump) {
        try {
            if (closeJump != null && !"null".equals(closeJump)) {

                InitBean.DataBean.CloseJumpBean closeJumpBean = new InitBean.DataBean.CloseJumpBean();

                if (closeJump.get("type") != null && !"null".equals(closeJump.getString("type"))) {
                    closeJumpBean.setType(closeJump.getString("type"));
                } else {
                    closeJumpBean.setType("");
                }

                if (closeJump.get("close_pic") != null && !"null".equals(closeJump.getString("close_pic"))) {
                    closeJumpBean.setClose_pic(closeJump.getString("close_pic"));
                } else {
                    closeJumpBean.setClose_pic("");
                }

                if (closeJump.get("jump_address") != null && !"null".equals(closeJump.getString("jump_address"))) {
                    closeJumpBean.setJump_address(closeJump.getString("jump_address"));
                } else {
                    closeJumpBean.setJump_address("");
                }

                if (closeJump.get("jump_game_alias") != null && !"null".equals(closeJump.getString("jump_game_alias"))) {
                    closeJumpBean.setJump_game_alias(closeJump.getString("jump_game_alias"));
                } else {
                    closeJumpBean.setJump_game_alias("");
                }

                return closeJumpBean;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Turns each array element into a NoticeBean in array order, with JSON-null fields becoming
     * ""; a non-object element or a missing key throws to the caller, and an empty array yields an
     * empty list.
     */
    private List<InitBean.DataBean.NoticeBean> getListByJSONArray(JSONArray jsonArray) throws JSONException {
        List<InitBean.DataBean.NoticeBean> list = new ArrayList<InitBean.DataBean.NoticeBean>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            InitBean.DataBean.NoticeBean notice = new InitBean.DataBean.NoticeBean();
            if (object.get("is_universal") != null && !"null".equals(object.getString("is_universal"))) {
                notice.setIs_universal(object.getString("is_universal"));
            } else {
                notice.setIs_universal("");
            }
            if (object.get("tag") != null && !"null".equals(object.getString("tag"))) {
                notice.setTag(object.getString("tag"));
            } else {
                notice.setTag("");
            }
            if (object.get("content") != null && !"null".equals(object.getString("content"))) {
                notice.setContent(object.getString("content"));
            } else {
                notice.setContent("");
            }
            if (object.get("title") != null && !"null".equals(object.getString("title"))) {
                notice.setTitle(object.getString("title"));
            } else {
                notice.setTitle("");
            }

            list.add(notice);
        }
        return list;

    }

    /**
     * Bound to the main looper, so onInit, onSubmitRoleInfoResult and the UserInfoManage updates
     * all run on the main thread, whichever worker sent the message.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            int type = bundle.getInt("type");
            switch (type) {
                case INIT:
                    nordeTixCallback.onInit(bundle.getBoolean("isInit", false));
                    break;
                case SUBMIT_ROLE_INFO:
                    // The result is reported before the role is stored, and the role is stored
                    // whatever code the server returned.
                    nordeTixCallback.onSubmitRoleInfoResult(bundle.getInt("code"), bundle.getString("msg"));
                    UserInfoManage.getInstance().setRole(bundle.getString("roleName"));
                    UserInfoManage.getInstance().setRoleId(bundle.getString("roleId"));
                    UserInfoManage.getInstance().setServer(bundle.getString("serverId"));
                    break;
                default:
                    break;
            }
        }
    };

}
