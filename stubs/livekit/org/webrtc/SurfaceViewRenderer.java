// Stand-in for WebRTC's SurfaceViewRenderer as LiveKit ships it (livekit.org.webrtc): the real view
// draws video frames through WebRTC's native libraries, which cannot run here, and no media flows in
// the LiveKit stand-in. It is a plain SurfaceView so layouts that name it inflate.
package livekit.org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView {
    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
