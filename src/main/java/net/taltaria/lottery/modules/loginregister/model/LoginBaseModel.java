package net.taltaria.lottery.modules.loginregister.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * An account server answer: status "1" is success, a negative status an error whose text is in
 * message; the logged-in user, or the users sharing one phone.
 */
public class LoginBaseModel implements Serializable {

    private String status;
    @SerializedName(value = "message", alternate = {"msg"})
    private String message;
    private User user;
    private List<User> users;

    public boolean isSuccess() { return "1".equals(status); }
    public String getStatus() { return status; }
    public String getMessage() { return message; }
    public String getMsg() { return message; }
    public User getUser() { return user; }
    public List<User> getUsers() { return users; }
}
