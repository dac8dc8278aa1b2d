/*
 * Sends a monitor command for a device: setParams always sends the serial and command type and
 * adds gcode only for type "5", and setUrl sets the sshMonitor endpoint.
 */
package com.valrivik.request;

import org.json.JSONException;

public class SshMonitorRequest extends BaseRequest {

    private String sn, cmdType, gcode;

    /**
     * Leaves gcode null, which suits every command type except "5", the only one for which
     * setParams reads gcode.
     */
    public SshMonitorRequest(String sn, String cmdType ) {
        this.sn = sn;
        this.cmdType = cmdType;
    }

    public SshMonitorRequest(String sn, String cmdType, String gcode) {
        this.sn = sn;
        this.cmdType = cmdType;
        this.gcode = gcode;
    }

    @Override
    public void setParams() {
        try {
            requestJson.put("sn", sn);
            // cmdType must not be null, because the check below calls equals on it.
            requestJson.put("cmdType", cmdType);
            // gcode is only sent with command type 5
            if (cmdType.equals("5")){
                requestJson.put("gcode", gcode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "http://api.carapp.example/app/main/sshMonitor.ihtml";
    }

}
