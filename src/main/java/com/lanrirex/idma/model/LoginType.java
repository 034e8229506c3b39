package com.lanrirex.idma.model;

/**
 * 登录的类型
 */
public @interface LoginType {
    //手机号登录
    String TEL = "0";
    //群组登录
    String GROUP = "1";
}
