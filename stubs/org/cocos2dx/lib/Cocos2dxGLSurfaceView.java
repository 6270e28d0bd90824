// Stand-in for org.cocos2dx.lib of the Cocos2d-x game engine, which no package registry serves.
// Written from its callers only (com.dy.sdk.cocos.AbsCocosActivity).
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The surface the engine draws its scene on. The activity makes it in onCreateView, chooses the
 * EGL config on it, and Cocos2dxActivity.initCocos2dx gives it its renderer.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }
}
