/*
 * Answer to a login started by gotoLogin: the stored user or a failure text.
 */
package net.taltaria.lottery.modules.loginregister.activity;

import net.taltaria.lottery.modules.loginregister.model.User;

public interface LoginListener {

    void onLoginSuccess(User user);

    void onLoginFailed(String message);
}
