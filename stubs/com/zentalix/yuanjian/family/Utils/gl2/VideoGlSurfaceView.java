// Stand-in for the video platform's native GL renderer view: a plain View that draws nothing.
package com.zentalix.yuanjian.family.Utils.gl2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class VideoGlSurfaceView extends View {

    public VideoGlSurfaceView(Context context) {
        super(context);
    }

    public VideoGlSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
