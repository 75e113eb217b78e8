/*
 * Stores a user id and token in static fields shared process-wide; setSession replaces both.
 */
package com.peltabex.office_attendance.model_classes;

public class SessionCache {
    public static  String userId;
    public static String token;
    public void setSession(String uid_,String accessToken_){
        userId=uid_;
        token=accessToken_;
    }
}
