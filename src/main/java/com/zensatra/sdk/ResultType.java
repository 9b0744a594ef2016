package com.zensatra.sdk;

/**
 * Kind of a DisplayableResult. No caller names a constant.
 */
public enum ResultType {
}
