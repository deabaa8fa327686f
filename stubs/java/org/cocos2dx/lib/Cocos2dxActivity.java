// Stand-in for the cocos2d-x engine (org.cocos2dx.lib), which is not rebuilt here: no renderer and no GL thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {
	private Cocos2dxGLSurfaceView glSurfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		glSurfaceView = onCreateView();
		setContentView(glSurfaceView);
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	public Cocos2dxGLSurfaceView getGLSurfaceView() {
		return glSurfaceView;
	}

	// There is no GL thread here: the runnable runs on the main looper.
	public void runOnGLThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
