package com.melrelix.beaconset.adRecord;

import java.util.List;

/**
 * The AD structures of one packet, in the order they were sent.
 */
public class AdRecordStore {
    public List<AdRecord> records;

    public AdRecordStore(List<AdRecord> records) {
        this.records = records;
    }

    public List<AdRecord> getRecords() {
        return records;
    }
}
