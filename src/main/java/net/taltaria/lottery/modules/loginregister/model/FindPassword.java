/*
 * Serializable holder for the password-reset flow: the phone, the entered verification code, where
 * the flow started and the chosen user. from and verificationCode have setters but no getters.
 */
package net.taltaria.lottery.modules.loginregister.model;

import java.io.Serializable;

public class FindPassword implements Serializable {

    private String from;
    private String phone;
    private String verificationCode;
    private User user;

    public void setFrom(String from) { this.from = from; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public void setVerificationCode(String verificationCode) { this.verificationCode = verificationCode; }
    public User getUser() { return user; }
    public void setUser(User user) { this.user = user; }
}
