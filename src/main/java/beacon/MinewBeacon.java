/*
 * Holds one scanned beacon's advertised values and a derived distance as public fields. setRssi
 * stores the signal value and recomputes distance through rssiToDistance, which rounds via
 * roundToTwoDecimals; setDistance and fromJson can also set distance directly. toJson and fromJson
 * convert through Gson, and getMajor and getMinor return "0" in place of null.
 */
package beacon;

import com.google.gson.Gson;

public class MinewBeacon {


    public String uuid;//UUID
    public String major;//Major
    public String minor;//Minor
    public String name;

    public String txPower;

    public String deviceId;
    public int rssi;
    public float distance;
    public int battery;
    public int batteryVoltage;
    public boolean inRange;
    public boolean connectable;

    public String macAddress;

    public String serviceData;

    public long addTime;

    public boolean select;

    public int configState;


    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setInRange(boolean inRange) {
        this.inRange = inRange;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public void setMinor(String minor) {
        this.minor = minor;
    }


    public void setName(String name) {
        this.name = name;
    }

    /**
     * Distance follows every setRssi call, overwriting any value set earlier by setDistance.
     */
    public void setRssi(int rssi) {
        this.rssi = rssi;

        //更新距离
        setDistance((float) rssiToDistance(rssi));
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setServiceData(String serviceData) {
        this.serviceData = serviceData;
    }

    public void setTxPower(String txPower) {
        this.txPower = txPower;
    }


    public void setUuid(String uuid) {
        this.uuid = uuid;
    }


    /**
     * Math.round on value times 100 rounds to two places: 0.123456 gives 12.3456, rounded to 12,
     * then 0.12. The text is then padded to two digits after the point, with a point added first
     * if none is present, and parsed back, so 1.5 becomes "1.50" and parses to 1.5.
     */
    public final double roundToTwoDecimals(double value) {
        double rounded = Math.round(value * 100d) / 100d;
        String text = rounded + "";
        int indexFirst = text.indexOf('.');
        if (indexFirst < 0) {
            indexFirst = text.length();
            text += ".";
        }
        while (text.length() <= indexFirst+2) {
            text += "0";
        }
        return Double.parseDouble(text);
    }

    //计算距离 传递进了MinewBeacon中
    public final double rssiToDistance(int rssi_value) {


        // An RSSI of 0 returns -1.0 straight away, without rounding.
        if (rssi_value == 0) {
            return -1.0;
        }
        // ratio is the RSSI over -55: -44 gives 0.8, so the first branch yields 0.8^10 ≈ 0.107,
        // rounded to 0.11; -55 gives 1.0, so the second branch yields 0.89976 + 0.111 = 1.01076,
        // rounded to 1.01. A positive RSSI makes ratio negative, which takes the first branch, and
        // the even power keeps the result positive.
        double ratio = rssi_value * 1.0 / -55.0;
        double distance;

        if (ratio < 1.0) {
            distance = Math.pow(ratio, 10.0);
        } else {
            distance = (0.89976) * Math.pow(ratio, 7.7095) + 0.111;
        }
        return roundToTwoDecimals(distance);
    }

    /**
     * Gson writes every non-transient field, including select, addTime and configState.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

    public long getAddTime() {
        return addTime;
    }

    public int getBattery() {
        return battery;
    }

    public int getBatteryVoltage() {
        return batteryVoltage;
    }

    public int getConfigState() {
        return configState;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public float getDistance() {
        return distance;
    }

    public String getMacAddress() {
        return macAddress;
    }

    /**
     * Null reads as "0" here, while toString prints the raw field and so shows null.
     */
    public String getMajor() {
        return major == null ? "0" : major;
    }

    public String getMinor() {
        return minor == null ? "0" : minor;
    }

    public String getName() {
        return name;
    }

    public int getRssi() {
        return rssi;
    }

    public String getServiceData() {
        return serviceData;
    }

    public String getTxPower() {
        return txPower;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * info must be a non-empty JSON object, as the parsed entity is dereferenced below. Values go
     * straight into fields, so distance is taken as stored rather than recomputed from rssi; major
     * and minor pass through their getters, turning null into "0"; serviceData, addTime, select
     * and configState are not copied.
     */
    public void fromJson(String info) {


        Gson gson = new Gson();
        MinewBeacon entity = gson.fromJson(info, MinewBeacon.class);

        this.uuid = entity.getUuid();
        this.major = entity.getMajor();
        this.minor = entity.getMinor();
        this.name = entity.getName();
        this.txPower = entity.getTxPower();
        this.deviceId = entity.getDeviceId();
        this.rssi = entity.getRssi();
        this.distance = entity.getDistance();
        this.battery = entity.getBattery();
        this.batteryVoltage = entity.getBatteryVoltage();
        this.inRange = entity.isInRange();
        this.connectable = entity.isConnectable();
        this.macAddress = entity.getMacAddress();

    }


    public boolean isConnectable() {
        return connectable;
    }

    public boolean isInRange() {
        return inRange;
    }

    /**
     * Prints every field, including the ones fromJson does not copy.
     */
    @Override
    public String toString() {
        return "MinewBeacon{" +
                "uuid='" + uuid + '\'' +
                ", major='" + major + '\'' +
                ", minor='" + minor + '\'' +
                ", name='" + name + '\'' +
                ", txpower='" + txPower + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", rssi=" + rssi +
                ", distance=" + distance +
                ", battery=" + battery +
                ", battery_voltage=" + batteryVoltage +
                ", inRange=" + inRange +
                ", connectable=" + connectable +
                ", macAddress='" + macAddress + '\'' +
                ", serviceData='" + serviceData + '\'' +
                ", addTime=" + addTime +
                ", select=" + select +
                ", configState=" + configState +
                '}';
    }

    public boolean isSelect() {
        return select;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setBatteryVoltage(int batteryVoltage) {
        this.batteryVoltage = batteryVoltage;
    }

    public void setConfigState(int configState) {
        this.configState = configState;
    }

    public void setConnectable(boolean connectable) {
        this.connectable = connectable;
    }
}
