package com.garlavia;

public abstract class AddCoinCallback implements Callback {
    @Override
    public void onFinished(Object... args) {
        // Requires args[0] to be an Integer. With no args or another type it throws.
        onAddCoin((Integer) args[0]);
    }

    /**
     * trigger after adding coin
     *
     * @param amount is the amount of coins added
     */
    public abstract void onAddCoin(int amount);

}
