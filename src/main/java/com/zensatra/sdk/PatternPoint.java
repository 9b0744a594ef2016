package com.zensatra.sdk;

/**
 * Point handed to ResultCallback. No caller reads any member of it.
 */
public class PatternPoint {
}
