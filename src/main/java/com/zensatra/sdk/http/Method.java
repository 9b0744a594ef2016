/*
 * Request verbs; each constant's name is sent as the HTTP method.
 */
package com.zensatra.sdk.http;

public enum Method {
    GET, POST
}
