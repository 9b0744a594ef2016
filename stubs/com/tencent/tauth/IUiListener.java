// Stand-in for the Tencent QQ Connect SDK, which no registry serves: receives the answer of a QQ request.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
