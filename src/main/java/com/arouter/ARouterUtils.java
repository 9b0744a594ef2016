/*
 * Looks up services in a static path-to-instance map filled once when the class loads; provide
 * casts the entry and throws ClassCastException on a type mismatch.
 */
package com.arouter;

import com.service.JsUtilService;

import java.util.HashMap;
import java.util.Map;

/**
 * 按路由路径取服务（手写的路由表）
 */
public class ARouterUtils {

    private static final Map<String, Object> providers = new HashMap<>();

    static {
        providers.put("/jzyx/JsUtil", new JsUtilService());
    }

    /**
     * @return 该路径上注册的服务，没有时为 null
     */
    public static <T> T provide(Class<T> clazz, String path) {
        return clazz.cast(providers.get(path));
    }
}
