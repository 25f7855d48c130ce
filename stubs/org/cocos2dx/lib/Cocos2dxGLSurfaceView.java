/*
 * Stand-in for the Cocos2d-x engine's GL view. There is no GL thread here, so queueEvent runs the
 * event at once.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	private boolean mMultipleTouchEnabled = true;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	/**
	 * Runs r on the caller's thread, whereas Android's GLSurfaceView queues it for its GL thread.
	 */
	@Override
	public void queueEvent(Runnable r) {
		r.run();
	}

	public void setMultipleTouchEnabled(boolean multipleTouchEnabled) {
		mMultipleTouchEnabled = multipleTouchEnabled;
	}

	public boolean isMultipleTouchEnabled() {
		return mMultipleTouchEnabled;
	}
}
