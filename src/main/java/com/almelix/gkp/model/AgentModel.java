/*
 * Read-only holder for an agent record: seven string fields exposed through getters only. It has
 * no setters or constructor arguments, so the fields stay null unless something assigns them by
 * reflection, such as a JSON mapper.
 */
package com.almelix.gkp.model;

public class AgentModel {
    private String type;
    private String areaName;
    private String agentName;
    private String userName;
    private String nickName;
    private String businessUserName;
    private String businessName;

    public String getType() {
        return type;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getAgentName() {
        return agentName;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getBusinessUserName() {
        return businessUserName;
    }

    public String getBusinessName() {
        return businessName;
    }
}
