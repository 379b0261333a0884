/*
 * Holds one beacon's configuration as public fields, with setters that count their calls and raise
 * a per-field changed flag when a later call brings a different value. A raw power-level list is
 * turned into display pairs by getPowerLevelPairs, which runs each level through mapTxPower.
 * toJson and fromJson convert through Gson, and fromJson writes fields directly, so it leaves the
 * counters and flags alone.
 */
package beacon;

import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import util.PairListParser;

import java.util.ArrayList;
import java.util.List;

public class BeaconConfig {

    public String name;
    public String uuid, macAddress, serviceUuid, manufacturer,
            hardwareVersion, softwareVersion, firmware, batteryInfo, extraInfo;
    public boolean enabled, autoConnect;
    public int batteryLevel;
    public String model;
    public String powerLevelsText;
    /**
     * Raw power-level list read by PairListParser; null or empty makes getPowerLevelPairs use its
     * built-in eight levels and getEmptyFlag return true.
     */
    public String powerLevelSource, powerLevelsJson;

    // 记录变更标记
    public boolean uuidChanged, majorChanged, minorChanged;
    /**
     * Each flag is raised by its setter and never lowered by code here, so once true it stays true
     * for this object.
     */
    public boolean nameChanged, txPowerLevelChanged, rssiLevelChanged, modelChanged, firmwareUpdated,
            voltageLevelChanged, intervalLevelChanged;
    /**
     * Call counts for the matching setters; the first call only records a baseline, so a flag can
     * rise from the second call on.
     */
    public int uuidCount, majorCount, minorCount;
    public int nameCount, txPowerLevelCount, rssiLevelCount, modelCount, voltageLevelCount, intervalLevelCount;

    public boolean isAutoConnect() {
        return autoConnect;
    }

    /**
     * These levels read as -1 until a setter or fromJson assigns them.
     */
    public int majorRange = -1;
    public int minorRange = -1;
    public int txPowerLevel = -1;
    public int rssiLevel = -1;
    public int voltageLevel = -1;
    public int intervalLevel = -1;

    public Boolean getEmptyFlag() {
        if (!TextUtils.isEmpty(getPowerLevelsRaw())) {
            return false;
        }
        return true;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setBatteryLevel(int value) {
        this.batteryLevel = value;
    }

    public void setRssiLevel(int value) {
        rssiLevelCount++;
        if (rssiLevelCount > 1 && rssiLevel != value) {
            rssiLevelChanged = true;
        }
        rssiLevel = value;
    }


    public void setVoltageLevel(int value) {
        voltageLevelCount++;
        if (voltageLevelCount > 1 && voltageLevel != value) {
            voltageLevelChanged = true;
        }
        voltageLevel = value;
    }

    public void setAutoConnect(boolean value) {
        autoConnect = value;
    }

    /**
     * value may be null only on the first call; from the second call on, equals is called on it.
     */
    public void setModel(String value) {
        modelCount++;
        if (modelCount > 1 && !value.equals(model)) {
            modelChanged = true;
        }
        model = value;
    }

    public void setMacAddress(String value) {
        macAddress = value;
    }

    /**
     * Same pattern as the other counted setters: setMajorRange(5) gives count 1 and no flag, a
     * second call with 5 leaves the flag false, and a later call with 7 sets majorChanged.
     */
    public void setMajorRange(int value) {
        majorCount++;
        if (majorCount > 1 && majorRange != value) {
            majorChanged = true;
        }
        majorRange = value;
    }

    public void setMinorRange(int value) {
        minorCount++;
        if (minorCount > 1 && minorRange != value) {
            minorChanged = true;
        }
        minorRange = value;
    }

    public void setTxPowerLevel(int value) {
        txPowerLevelCount++;
        if (txPowerLevelCount > 1 && txPowerLevel != value) {
            txPowerLevelChanged = true;
        }
        txPowerLevel = value;
    }

    public void setName(String value) {
        nameCount++;
        if (nameCount > 1 && !value.equals(name)) {
            nameChanged = true;
        }
        name = value;
    }

    /**
     * Unlike the counted setters, this raises firmwareUpdated on every call, the first included,
     * even when the value is unchanged.
     */
    public void setFirmware(String value) {
        firmware = value;
        firmwareUpdated = true;
    }

    public void setEnabled(boolean value) {
        enabled = value;
    }

    public void setIntervalLevel(int value) {
        intervalLevelCount++;
        if (intervalLevelCount > 1 && intervalLevel != value) {
            intervalLevelChanged = true;
        }
        intervalLevel = value;
    }

    public void setPowerLevelsJson(String value) {
        powerLevelsJson = value;
    }


    public void setUuid(String value) {
        uuidCount++;
        if (uuidCount > 1 && !value.equals(uuid)) {
            uuidChanged = true;
        }
        uuid = value;
    }

    /**
     * Maps each of eight fixed level strings to its paired string, for example "-8" to "22"; null,
     * empty or any other input yields an empty string. The emptiness check comes first because a
     * switch on a null String throws.
     */
    public final String mapTxPower(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        switch (value) {
            case "-30":
                return "2";
            case "-20":
                return "7";
            case "-16":
                return "10";
            case "-12":
                return "15";
            case "-8":
                return "22";
            case "-4":
                return "27";
            case "0":
                return "50";
            case "4":
                return "90";
            default:
                return "";
        }
    }

    /**
     * Gson writes every non-transient field, so the counts and changed flags appear in the output
     * too.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public int getRssiLevel() {
        return rssiLevel;
    }

    public int getVoltageLevel() {
        return voltageLevel;
    }

    public String getPowerLevelSource() {
        return powerLevelSource;
    }

    public String getModel() {
        return model;
    }

    public String getBatteryInfo() {
        return batteryInfo;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public int getMajorRange() {
        return majorRange;
    }

    public String getPowerLevelsJson(){
        return powerLevelsJson;
    }

    public int getMinorRange() {
        return minorRange;
    }

    public int getTxPowerLevel() {
        return txPowerLevel;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public String getName() {
        return name;
    }

    public String getSerialNumber() {
        return firmware;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getServiceUuid() {
        return serviceUuid;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public int getIntervalLevel() {
        return intervalLevel;
    }

    /**
     * Parses the raw list on each call and returns the first part of the entry at index
     * intervalLevel, so intervalLevel must already hold a valid index into that list.
     */
    public String getPowerLevelOptions() {
        return PairListParser.parse(powerLevelsJson).get(intervalLevel).first;
    }

    public String getPowerLevelsRaw() {
        return powerLevelsJson;
    }

    /**
     * Builds a fresh list on each call, pairing each level string with its mapTxPower result.
     */
    public List<Pair<String, String>> getPowerLevelPairs() {
        List<Pair<String, String>> pairs = new ArrayList<>();
        if (TextUtils.isEmpty(powerLevelsJson)) {
            // 默认配置
            for (String val : new String[]{
                    "-30", "-20", "-16", "-12", "-8", "-4", "0", "4"}) {
                pairs.add(new Pair<>(val, mapTxPower(val)));
            }
        } else {
            // Only the second part of each parsed entry is kept: an entry whose second part is
            // "-4" becomes ("-4", "27"), and a level outside the mapTxPower table gets an empty
            // second part.
            List<Pair<String, String>> parsed = PairListParser.parse(powerLevelsJson);
            for (int i = 0; i < parsed.size(); i++) {
                pairs.add(new Pair<>(parsed.get(i).second, mapTxPower(parsed.get(i).second)));
            }
        }
        return pairs;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * info must be a non-empty JSON object, as the parsed entity is dereferenced below.
     */
    public void fromJson(String info) {
        Gson gson = new Gson();
        // Gson builds entity through the default constructor, so fields missing from info keep
        // their initial values, such as -1 for majorRange.
        BeaconConfig entity = gson.fromJson(info, BeaconConfig.class);

        // Only these seven fields are copied, by direct assignment rather than through setters, so
        // counts, changed flags and all other fields stay as they were.
        this.uuid = entity.getUuid();
        this.majorRange = entity.getMajorRange();
        this.minorRange = entity.getMinorRange();
        this.name = entity.getName();
        this.batteryLevel = entity.getBatteryLevel();

        this.model = entity.getModel();
        this.macAddress = entity.getMacAddress();

    }

}
