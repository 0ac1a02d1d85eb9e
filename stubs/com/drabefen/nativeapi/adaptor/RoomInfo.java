/*
 * Stand-in for the meeting engine's room description.
 */
package com.drabefen.nativeapi.adaptor;

public class RoomInfo {

    public String roomID;
}
