package com.service;

/**
 * 在 Cocos 游戏的 JS 引擎里执行 js（路由 "/jzyx/JsUtil"）
 */
public interface IJsUtilService {
    void eval(String js);
}
