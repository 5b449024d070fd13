/* Stand-in for the Tencent IM SDK's TIMUserProfile: a user's id, nickname and face url. */
package com.tencent.imsdk;

import java.util.Map;

/**
 * Missing nickname or face url fields, or a null map, become empty strings.
 */
public class TIMUserProfile {
    private final String identifier;
    private final String nickName;
    private final String faceUrl;

    TIMUserProfile(String identifier, Map<String, String> fields) {
        this.identifier = identifier;
        this.nickName = fields == null || fields.get(StandInImStore.PROFILE_NICK) == null ? "" : fields.get(StandInImStore.PROFILE_NICK);
        this.faceUrl = fields == null || fields.get(StandInImStore.PROFILE_FACE_URL) == null ? "" : fields.get(StandInImStore.PROFILE_FACE_URL);
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }
}
