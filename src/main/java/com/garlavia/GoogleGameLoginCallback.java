package com.garlavia;

public abstract class GoogleGameLoginCallback implements Callback {
    @Override
    public void onFinished(Object... args) {
        // Reads only the first argument; a null there passes the cast and reaches onLogin as a
        // failed sign-in.
        onLogin((GoogleGameUser) args[0]);
    }

    /**
     * @param googleGameUser the signed-in player, null when the sign-in failed
     */
    public abstract void onLogin(GoogleGameUser googleGameUser);
}
