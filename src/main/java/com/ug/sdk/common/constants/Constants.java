/*
 * Holds fixed codes the SDK compares against: login kinds, payment channel names, result states,
 * request codes and order check outcomes. Each group sits in its own nested class and is read as,
 * for example, Constants.StateCode.Success.
 */
package com.ug.sdk.common.constants;

public class Constants {

    /**
     * Log tag; HttpPost logs request failures under it.
     */
    public static final String TAG="UGSDK";

    public class LoginType{ //登录类型
        public static final int Visitor=1; //游客登陆
        public static final int Email=2; //邮箱登陆
        public static final int Google=3; //Google登陆
        public static final int Facebook=4; //Facebook登陆
    }
    public class PayChannelCode{  //支付渠道码
        public static final String Google="google"; //Google
        public static final String PayPal="paypal"; //Paypal
    }
    /**
     * These are numbered apart from OrderCheckResult: Cancel here is 1, which is
     * OrderCheckResult.SUCCESS, so a value from one group cannot stand for the other.
     */
    public class StateCode{  //状态码
        public static final int Success=0; //成功
        public static final int Failed=-1; //失败
        public static final int Cancel=1; //取消
        public static final int Pending=2; //等待中
    }

    public class ActivityRequestCode{
        public static final int REQ_MAIN_LOGIN = 7000;
        public static final int REQ_EMAIL_LOGIN = 8000;
        public static final int REQ_REGISTER = 8001;
        public static final int REQ_RESET_PASSWORD = 8002;
        public static final int REQ_VISITOR_UPGRADE = 8003;
    }

    public class OrderCheckResult{
        public static final int SUCCESS=1;
        public static final int FAILED=2;
        public static final int UNKNOWN=3;
        public static final int EXISTS=4;
        public static final int CANCEL=5;
    }
}
