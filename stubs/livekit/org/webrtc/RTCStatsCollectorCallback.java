// Stand-in for WebRTC's statistics callback (livekit.org.webrtc): see RTCStats.java.
package livekit.org.webrtc;

public interface RTCStatsCollectorCallback {
    void onStatsDelivered(RTCStatsReport report);
}
