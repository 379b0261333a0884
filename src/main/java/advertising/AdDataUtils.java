package advertising;

import com.melrelix.beaconset.adRecord.AdRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdDataUtils {

    /**
     * Splits raw advertising bytes into AD structures: a length byte, a type byte, then
     * length - 1 data bytes. Stops at a zero length or the end of the bytes; a structure cut
     * short is dropped.
     */
    public static List<AdRecord> parseRecords(byte[] scanRecord) {
        List<AdRecord> records = new ArrayList<>();
        int index = 0;
        while (index < scanRecord.length) {
            int length = scanRecord[index++] & 0xFF;
            if (length == 0 || index + length > scanRecord.length) {
                break;
            }
            int type = scanRecord[index] & 0xFF;
            records.add(new AdRecord(type, Arrays.copyOfRange(scanRecord, index + 1, index + length)));
            index += length;
        }
        return records;
    }
}
