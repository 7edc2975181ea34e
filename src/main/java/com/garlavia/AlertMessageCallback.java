/*
 * Abstract Callback with no added members, giving alert callbacks a type of their own.
 */
package com.garlavia;

public abstract class AlertMessageCallback implements Callback {
}
