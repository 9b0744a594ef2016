// Stand-in for the Cocos2d-x JS bridge, which no registry serves: there is no JS engine, so
// evalString keeps each script it was asked to run, in order, for getEvaluatedStrings to read.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
	private static final String TAG = "Cocos2dxJsBridge";
	private static final List<String> evaluated = new ArrayList<>();

	public static int evalString(String js) {
		Log.i(TAG, "evalString: " + js);
		synchronized (evaluated) {
			evaluated.add(js);
		}
		return 1;
	}

	public static List<String> getEvaluatedStrings() {
		synchronized (evaluated) {
			return new ArrayList<>(evaluated);
		}
	}
}
