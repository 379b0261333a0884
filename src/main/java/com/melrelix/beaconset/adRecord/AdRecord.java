package com.melrelix.beaconset.adRecord;

/**
 * One AD structure of an advertising packet: its type (0..255) and the data after the type byte.
 */
public class AdRecord {
    public int type;
    public byte[] data;

    public AdRecord(int type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }
}
