// Stand-in for the Cocos2d-x engine's activity, which no registry serves: an Activity whose
// runOnGLThread runs each task, in order, on one background thread standing in for the GL thread.
package org.cocos2dx.lib;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Cocos2dxActivity extends Activity {
	private static final ExecutorService glThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "GLThread");
			t.setDaemon(true);
			return t;
		}
	});

	public void runOnGLThread(Runnable runnable) {
		glThread.execute(runnable);
	}
}
