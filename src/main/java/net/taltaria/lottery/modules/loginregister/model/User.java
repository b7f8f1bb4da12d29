/*
 * Serializable account record. uid and lid have getters only, while username, phone and password
 * can also be set by the app, for example when a login form fills them.
 */
package net.taltaria.lottery.modules.loginregister.model;

import java.io.Serializable;

public class User implements Serializable {

    private String uid;
    private String lid;
    private String username;
    private String phone;
    private String password;

    public String getUid() { return uid; }
    public String getLid() { return lid; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
}
