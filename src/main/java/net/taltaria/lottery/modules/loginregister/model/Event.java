package net.taltaria.lottery.modules.loginregister.model;

import java.io.Serializable;

/** A gift event that the device-info call answers: status "1" with its text and lebi amount. */
public class Event implements Serializable {

    private String status;
    private String desc;
    private String lebi;

    public String getStatus() { return status; }
    public String getDesc() { return desc; }
    public String getLebi() { return lebi; }
}
