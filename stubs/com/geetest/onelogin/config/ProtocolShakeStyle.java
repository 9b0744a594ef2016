// Stand-in for the Geetest OneLogin SDK, which no registry serves: how the privacy line shakes when
// login is tapped without consent (unset: sideways).
package com.geetest.onelogin.config;

public enum ProtocolShakeStyle {
	SHAKE_VERTICAL
}
