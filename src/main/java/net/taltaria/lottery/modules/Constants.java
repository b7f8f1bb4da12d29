/*
 * Account server endpoints, all built on one base URL: login, form checks, registration and reset
 * codes, password reset and device logging. The file also holds the push server's get and save
 * calls for draw-notification settings.
 */
package net.taltaria.lottery.modules;

public class Constants {

    private static final String USER_API = "http://passport.lebi.example/index.php?s=/Api/User/";

    public static final String LOGIN_URL = USER_API + "login";
    public static final String FORM_CHECK_URL = USER_API + "check";
    public static final String REGISTER_SEND_CODE_URL = USER_API + "regcode";
    public static final String REGISTER_URL = USER_API + "register";
    public static final String FORGET_SEND_CODE_URL = USER_API + "forgotcode";
    public static final String FORGET_SET_PASSWORD_CODE_URL = USER_API + "resetpass";
    public static final String LOGIN_DEVICES_LOG = USER_API + "devicelog";

    public static final String LOTTERY_NUMBER_GET_PUSH_SETTING = "http://push.lottery-data.example/index.php?s=/Api/Push/get";
    public static final String LOTTERY_NUMBER_SAVE_PUSH_SETTING = "http://push.lottery-data.example/index.php?s=/Api/Push/save";
}
