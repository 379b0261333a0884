package utils;

import com.melrelix.beaconset.adRecord.AdRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

import advertising.AdDataUtils;

public class ParseUtils {

    /**
     * Hex of the records the manager reads, bytes in the order they were sent: manufacturerData
     * (0xFF, company id first), serviceData (0x16, service UUID first), serviceUUIDs (an array,
     * one entry per UUID of types 0x02 to 0x07) and txPowerLevel (0x0A). Absent records leave
     * their key out.
     */
    public static JSONObject parseScanRecord(byte[] scanRecord) {
        JSONObject json = new JSONObject();
        JSONArray serviceUUIDs = new JSONArray();
        try {
            for (AdRecord record : AdDataUtils.parseRecords(scanRecord)) {
                byte[] data = record.getData();
                int type = record.getType();
                if (type == 0xFF) {
                    json.put("manufacturerData", bytesToHex(data));
                } else if (type == 0x16) {
                    json.put("serviceData", bytesToHex(data));
                } else if (type == 0x0A) {
                    json.put("txPowerLevel", bytesToHex(data));
                } else if (type >= 0x02 && type <= 0x07) {
                    // 0x02/0x03 hold 16-bit UUIDs, 0x04/0x05 32-bit, 0x06/0x07 128-bit.
                    int size = type <= 0x03 ? 2 : type <= 0x05 ? 4 : 16;
                    for (int i = 0; i + size <= data.length; i += size) {
                        serviceUUIDs.put(bytesToHex(Arrays.copyOfRange(data, i, i + size)));
                    }
                }
            }
            if (serviceUUIDs.length() > 0) {
                json.put("serviceUUIDs", serviceUUIDs);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    // 每个字节转为两个大写十六进制字符
    public static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }

    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static void reverse(byte[] bytes) {
        for (int i = 0, j = bytes.length - 1; i < j; i++, j--) {
            byte b = bytes[i];
            bytes[i] = bytes[j];
            bytes[j] = b;
        }
    }
}
