/*
 * Wraps live-stream commands as small JSON objects and sends each one through the shared Push
 * instance as the custom content of a single-account push. Start, heartbeat and stop go to the
 * account named by sn, carrying the mobile value and the command word. Acknowledgements go to the
 * mobile account and also carry status and msg.
 */
package com.valrivik.utils.push;

import org.json.JSONException;
import org.json.JSONObject;

public class PushCmd {
    private static PushCmd pushCmd;
    private static Push push;

    /**
     * The push field is set only here, so instance methods called before getInstance has run would
     * find it null.
     */
    public static synchronized PushCmd getInstance() {
        if (pushCmd == null) {
            pushCmd = new PushCmd();
            push = Push.getInstance();
        }
        return pushCmd;
    }

    // 直播控制指令
    public void pushLiveCmd(String sn, String mobile, String command, Push.ResultCallback resultCallback) {
        JSONObject liveCmdJsonObject = new JSONObject();
        try {
            liveCmdJsonObject.put("mobile", mobile);
            liveCmdJsonObject.put("command", command);
        } catch (JSONException e) {
            resultCallback.onFailure(e);
            return;
        }

        push.pushSingleAccount(sn, liveCmdJsonObject.toString(), resultCallback);
    }

    // 返回cmd指令ACK
    public void pushAckCmd(String mobile,String command,String status,String msg, Push.ResultCallback resultCallback) {
        JSONObject liveCmdJsonObject = new JSONObject();
        try {
            liveCmdJsonObject.put("mobile", mobile);
            liveCmdJsonObject.put("command", command);
            liveCmdJsonObject.put("status", status);
            liveCmdJsonObject.put("msg", msg);
        } catch (JSONException e) {
            resultCallback.onFailure(e);
            return;
        }

        push.pushSingleAccount(mobile, liveCmdJsonObject.toString(), resultCallback);
    }

    // 推流开始
    public void pushStartCmd(String sn, String mobile, Push.ResultCallback resultCallback) {
        pushLiveCmd(sn, mobile, "start", resultCallback);
    }

    /**
     * Sends the heartbeat command word through the same path as start and stop.
     */
    public void pushHeartCmd(String sn, String mobile, Push.ResultCallback resultCallback) {
        pushLiveCmd(sn, mobile, "heartbeat", resultCallback);
    }

    // 停止推流
    public void pushStopCmd(String sn, String mobile, Push.ResultCallback resultCallback) {
        pushLiveCmd(sn, mobile, "stop", resultCallback);
    }
}
