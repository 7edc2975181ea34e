/*
 * Abstract base for Callback implementations that adds no members.
 */
package com.garlavia;

public abstract class APICallback implements Callback {
}
