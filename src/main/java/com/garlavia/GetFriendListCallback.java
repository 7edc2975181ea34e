/*
 * Adapts the generic Callback to a typed friend-list handler by casting onFinished's first
 * argument to a GoogleUser list.
 */
package com.garlavia;

import java.util.ArrayList;

public abstract class GetFriendListCallback implements Callback {
    public abstract void onGetFriendList(ArrayList<GoogleUser> friendList);

    @Override
    public void onFinished(Object... data) {
        onGetFriendList((ArrayList<GoogleUser>) data[0]);
    }
}
