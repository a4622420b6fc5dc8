/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity (the engine is not here): an Activity whose
 * content view is a plain FrameLayout where the engine's GL view would be.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
