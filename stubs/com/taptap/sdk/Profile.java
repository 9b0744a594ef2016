// Stand-in for the TapTap login SDK, which no registry serves: the signed-in TapTap user.
package com.taptap.sdk;

public class Profile {
	private final String unionid;

	Profile(String unionid) {
		this.unionid = unionid;
	}

	public String getUnionid() {
		return unionid;
	}
}
