/*
 * Turns the generic Callback into one boolean result, taken from the first parameter as a Boolean.
 */
package com.garlavia;

public abstract class ShareCallback implements Callback {

  @Override
  public void onFinished(Object... parameter) {
    this.onShare((Boolean) parameter[0]);
  }

  public abstract void onShare(boolean result);

}
