// Stand-in for WebRTC's PeerConnection configuration as LiveKit ships it (livekit.org.webrtc):
// WebRTC's native libraries cannot run here; the LiveKit stand-in only carries the settings.
package livekit.org.webrtc;

import java.util.List;

public class PeerConnection {
    public enum IceTransportsType { NONE, RELAY, NOHOST, ALL }

    public static class IceServer {
        public final List<String> urls;

        public IceServer(List<String> urls) {
            this.urls = urls;
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public IceTransportsType iceTransportsType = IceTransportsType.ALL;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }
}
