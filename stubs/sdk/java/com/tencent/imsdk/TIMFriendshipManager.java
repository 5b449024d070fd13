/*
 * Stand-in for the Tencent IM SDK's TIMFriendshipManager: profiles kept per user in
 * StandInImStore ("Tag_Profile_IM_Nick", "Tag_Profile_IM_Image", and any other field as text).
 */
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();

    private TIMFriendshipManager() {
    }

    public static TIMFriendshipManager getInstance() {
        return INSTANCE;
    }

    /** Stores the given fields in the logged-in user's profile. */
    public void modifySelfProfile(HashMap<String, Object> profileMap, final TIMCallBack callBack) {
        String user = StandInImStore.getLoginUser();
        final int code;
        if (user == null) {
            code = StandInImStore.ERR_NOT_LOGGED_IN;
        } else if (profileMap == null || profileMap.isEmpty()) {
            code = StandInImStore.ERR_INVALID_PARAMETERS;
        } else {
            Map<String, String> fields = new HashMap<>();
            for (Map.Entry<String, Object> e : profileMap.entrySet()) {
                fields.put(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
            }
            StandInImStore.putProfile(user, fields);
            code = 0;
        }
        if (callBack == null) {
            return;
        }
        StandInImStore.post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    callBack.onSuccess();
                } else {
                    callBack.onError(code, code == StandInImStore.ERR_NOT_LOGGED_IN ? "not logged in" : "empty profile");
                }
            }
        });
    }

    /** Profiles of the given users (a user without a profile comes back with its id only). */
    public void getUsersProfile(List<String> users, boolean forceUpdate, final TIMValueCallBack<List<TIMUserProfile>> callBack) {
        final boolean loggedIn = StandInImStore.getLoginUser() != null;
        final List<TIMUserProfile> result = new ArrayList<>();
        if (loggedIn && users != null) {
            for (String user : users) {
                result.add(new TIMUserProfile(user, StandInImStore.profile(user)));
            }
        }
        if (callBack == null) {
            return;
        }
        StandInImStore.post(new Runnable() {
            @Override
            public void run() {
                if (loggedIn) {
                    callBack.onSuccess(result);
                } else {
                    callBack.onError(StandInImStore.ERR_NOT_LOGGED_IN, "not logged in");
                }
            }
        });
    }

    /** The locally known profile of a user, or null. */
    public TIMUserProfile queryUserProfile(String user) {
        Map<String, String> fields = StandInImStore.profile(user);
        return fields == null ? null : new TIMUserProfile(user, fields);
    }
}
