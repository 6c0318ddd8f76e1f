/*
 * Pairs a frame's sequence number with the complete encoded frame bytes, as built by
 * ProtocolHandler.
 */
package com.branefen.pushsdk.model;

public class ProtData {
    public short seq;
    public byte[] data;
}
