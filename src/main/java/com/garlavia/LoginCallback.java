/*
 * Unpacks five positional arguments for onLogin; args[0] must be a non-null Boolean, since it is
 * unboxed into the boolean success parameter.
 */
package com.garlavia;

public abstract class LoginCallback implements Callback {
    @Override
    public void onFinished(Object... args) {
        onLogin((Boolean) args[0], (String) args[1], (String) args[2], (String) args[3], (String) args[4]);
    }

    public abstract void onLogin(boolean success, String account, String name, String imgUrl, String extra);
}
