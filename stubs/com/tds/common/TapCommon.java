// Stand-in for the TapTap (TDS) common module, which no registry serves: the login screen looks this class
// up by name to decide whether TapTap sign-in (com.taptap.sdk.TapLoginHelper) is available.
package com.tds.common;

public class TapCommon {
}
