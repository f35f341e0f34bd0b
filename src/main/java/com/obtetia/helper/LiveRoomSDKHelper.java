/*
 * Declares an empty helper class with no fields or methods.
 */
package com.obtetia.helper;

public class LiveRoomSDKHelper {
}
