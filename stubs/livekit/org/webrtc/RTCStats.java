// Stand-in for WebRTC's statistics (livekit.org.webrtc): they come from WebRTC's native libraries,
// which cannot run here; with no media flowing there are no statistics to report.
package livekit.org.webrtc;

import java.util.Map;

public class RTCStats {
    private final String type;
    private final Map<String, Object> members;

    public RTCStats(String type, Map<String, Object> members) {
        this.type = type;
        this.members = members;
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getMembers() {
        return members;
    }
}
