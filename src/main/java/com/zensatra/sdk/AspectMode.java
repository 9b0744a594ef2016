/*
 * Three ways to force a popup's aspect ratio.
 */
package com.zensatra.sdk;

public enum AspectMode {
    FORCE_NONE,
    FORCE_SQUARE,
    FORCE_RECTANGLE
}
