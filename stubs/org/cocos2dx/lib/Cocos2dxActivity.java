// Stand-in for org.cocos2dx.lib of the Cocos2d-x game engine, which no package registry serves.
// Written from its callers only (com.dy.sdk.cocos.AbsCocosActivity, Cocos2dActivity).
package org.cocos2dx.lib;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Activity that hosts the engine's GL surface. The engine's native part is not in this build: a
 * native library that cannot be loaded is logged and the screen runs on, showing the surface
 * cleared to black, so the experiment screens start, pause, resume and finish as usual.
 */
public abstract class Cocos2dxActivity extends Activity {

    private static final String TAG = "Cocos2dxActivity";

    /** The running engine activity; subclasses clear it when they are destroyed. */
    protected static Cocos2dxActivity sContext;

    private Cocos2dxGLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        try {
            loadNativeLibraries();
        } catch (UnsatisfiedLinkError e) {
            Log.w(TAG, "engine library not available, running without it", e);
        }
    }

    /** Loads the engine's native libraries; the stand-in engine needs none. */
    protected boolean loadNativeLibraries() {
        return true;
    }

    /** Makes the surface the scene is drawn on; subclasses choose its EGL config. */
    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    /** Builds the screen: the surface from onCreateView, filling the window, with its renderer. */
    public void initCocos2dx() {
        FrameLayout frame = new FrameLayout(this);
        mGLSurfaceView = onCreateView();
        mGLSurfaceView.setRenderer(new ClearRenderer());
        frame.addView(mGLSurfaceView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(frame);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mGLSurfaceView != null) {
            mGLSurfaceView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mGLSurfaceView != null) {
            mGLSurfaceView.onPause();
        }
    }

    /** Draws each frame as a cleared black surface: there is no engine scene to draw. */
    private static final class ClearRenderer implements GLSurfaceView.Renderer {
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            gl.glClearColor(0f, 0f, 0f, 1f);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            gl.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        }
    }
}
