/*
 * eval only posts the script to the current AppActivity's GL thread and returns at once; the
 * string is evaluated later.
 */
package com.service;

import com.zensatra.AppActivity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * IJsUtilService 的实现，注册在 "/jzyx/JsUtil"（见 ARouterUtils）。
 * 回调可能来自任何线程，js 统一放到 GL 线程执行。
 */
public class JsUtilService implements IJsUtilService {

    @Override
    public void eval(final String js) {
        AppActivity.getActivity().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(js);
            }
        });
    }
}
