/*
 * Tracks BLE beacons found by a scanner and reports them to a listener on timers. Each scan result
 * enters through leScanCallback into onScanResult. A device seen for the first time is parsed from
 * its manufacturer data or its service data and stored in beaconMap, beaconList and pendingBeacons
 * under its MAC in lowercase without colons; a known device only has its stored beacon refreshed.
 * Four main-looper Handlers each repost their own Runnable: reportTask hands over pendingBeacons
 * every 3 s, timeoutTask marks beacons unseen for over 10 s as out of range, refreshTask
 * republishes in-range beacons every rangeInterval, and filterTask passes beaconList to the filter
 * each second. startScanning or startRanging starts these loops, and stopRanging removes them.
 */
package com.melrelix.beaconset;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.melrelix.beaconset.adRecord.AdRecord;
import com.melrelix.beaconset.adRecord.AdRecordStore;

import advertising.AdDataUtils;
import filter.BeaconFilter;
import utils.ParseUtils;
import scanner.BleScanner;
import scanner.ScanResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import beacon.BeaconScanListener;
import beacon.BluetoothState;
import beacon.MinewBeacon;

/**
 * Kept as a single shared instance through getInstance; all timer tasks run on the main looper.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MinewBeaconManager {
    /**
     * Set by the constructor, so it holds the context passed to whichever getInstance call created
     * the instance; contexts passed to later calls are ignored.
     */
    public static Context appContext;
    public static MinewBeaconManager mbProvider;

    /**
     * Every beacon seen since the last clear, in order of first sighting; beacons that go out of
     * range stay here with inRange false.
     */
    public List<MinewBeacon> beaconList = new ArrayList<>();
    /**
     * Keyed by the normalized MAC, so "AA:BB:CC:DD:EE:FF" is stored as "aabbccddeeff"; a key here
     * means the device counts as already known.
     */
    public ConcurrentHashMap<String, MinewBeacon> beaconMap = new ConcurrentHashMap<>();
    /**
     * Replaced on each refreshTask run by that run's list of in-range beacons.
     */
    public List<MinewBeacon> changedBeacons = new ArrayList<>();
    /**
     * Beacons first seen since the last reportTask run; emptied by each run.
     */
    public ArrayList<MinewBeacon> pendingBeacons = new ArrayList<>();

    public ConnectService connectService;
    public BeaconScanListener listener;
    public ScanCallback scanCallback;
    public BluetoothChangedReceiver receiver;

    /**
     * Period of refreshTask in milliseconds; setRangeInterval keeps it at 100 or more.
     */
    public long rangeInterval = 1000L;

    public Handler mainHandler;
    public BeaconFilter filter;

    public Runnable filterTask = new Runnable() {
        @Override
        public void run() {
            if (filter != null) {
                filter.onRangeBeacons(beaconList);
            }
            // Reposting itself keeps the loop alive until stopRanging removes the callback.
            mainHandler.postDelayed(filterTask, 1000L);
        }
    };

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only for the binder returned by ConnectService.
            ConnectService.ConnectBinder binder = (ConnectService.ConnectBinder) service;
            // Kept until unbindConnectService; onServiceDisconnected leaves this reference in
            // place.
            connectService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    public Handler reportHandler;
    public Runnable reportTask = new Runnable() {
        @Override
        public void run() {
            if (listener != null && pendingBeacons.size() > 0) {
                // The listener gets the live list, which is cleared as soon as the call returns,
                // so its contents are valid only during the call.
                listener.onBeaconsFound(pendingBeacons);
            }
            // Cleared on every run, even without a listener, so beacons found while no listener is
            // set are never reported as found.
            pendingBeacons.clear();
            reportHandler.postDelayed(reportTask, 3000L);
        }
    };

    public Handler timeoutHandler;
    public Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                long now = System.currentTimeMillis();
                ArrayList<MinewBeacon> lostBeacons = new ArrayList<>();
                for (MinewBeacon beacon : beaconList) {
                    // A beacon last seen at time 0 counts as lost at now = 10500 (10500 > 10000)
                    // but not at exactly 10000; lost beacons are not removed, so each later run
                    // reports them again until a new sighting updates their add time.
                    if ((now - beacon.getAddTime()) > 10000) {
                        lostBeacons.add(beacon);
                        beacon.setInRange(false);
                    }
                }
                if (lostBeacons.size() > 0) {
                    listener.onBeaconsLost(lostBeacons);
                }
            }
            timeoutHandler.postDelayed(timeoutTask, 1000L);
        }
    };

    public Handler refreshHandler;
    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                ArrayList<MinewBeacon> inRangeBeacons = new ArrayList<>();
                for (MinewBeacon beacon : beaconList) {
                    if (beacon.isInRange()) {
                        inRangeBeacons.add(beacon);
                    }
                }
                // Assigned even when empty, so getChangedBeacons reflects the last run rather than
                // the last non-empty one.
                changedBeacons = inRangeBeacons;
                if (inRangeBeacons.size() > 0) {
                    listener.onBeaconsUpdated(inRangeBeacons);
                }
            }
            // rangeInterval is read on every repost, so a new value from setRangeInterval applies
            // from the next cycle.
            refreshHandler.postDelayed(refreshTask, rangeInterval);
        }
    };

    public String test_mac_1 = "02:00:00:00:00:01";
    public String test_mac_2 = "02:00:00:00:00:02";

    public MinewBeaconManager(Context context) {
        appContext = context;
        mainHandler = new Handler(Looper.getMainLooper());
        reportHandler = new Handler(Looper.getMainLooper());
        timeoutHandler = new Handler(Looper.getMainLooper());
        refreshHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Only the first call constructs the manager; later calls return it whatever context they
     * pass.
     */
    public static MinewBeaconManager getInstance(Context context) {
        if (mbProvider == null) {
            synchronized (MinewBeaconManager.class) {
                if (mbProvider == null) {
                    mbProvider = new MinewBeaconManager(context);
                }
            }
        }
        return mbProvider;
    }

    /**
     * 注册监听系统蓝牙变化广播
     */
    public void registerBluetoothReceiver() {
        // The null check prevents a second registration; unregisterBluetoothReceiver resets it so
        // the receiver can be registered again.
        if (receiver == null) {
            receiver = new BluetoothChangedReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            appContext.getApplicationContext().registerReceiver(receiver, filter);
        }
    }

    /**
     * 设置扫描监听
     *
     * @param listener：listener
     */
    public void setListener(BeaconScanListener listener) {
        this.listener = listener;
    }

    /**
     * 设置个回调刷新的时间差值
     *
     * @param rangeInterval：时间差
     */
    public void setRangeInterval(long rangeInterval) {
        // A value of 50 is logged and raised to 100.
        if (rangeInterval < 100) {
            Log.e("MinewBeaconManager", "The minimum value of rangeInterval is 100");
            rangeInterval = 100;
        }
        this.rangeInterval = rangeInterval;
    }

    /**
     * 开启扫描
     */
    public void startScanning() {
        // Clearing both collections makes every device count as new again, so each one is parsed
        // and reported afresh; pendingBeacons is not cleared here.
        beaconList.clear();
        beaconMap.clear();
        BleScanner scanner = BleScanner.getInstance(appContext);
        scanner.setScanCallback(leScanCallback);
        scanner.startScan();
        // Each task runs at once and then reposts itself on its own period.
        reportHandler.post(reportTask);
        timeoutHandler.post(timeoutTask);
        refreshHandler.post(refreshTask);
    }

    public void startRanging(BeaconFilter filter) {
        // Set before posting filterTask, whose first run happens right away on the main looper.
        this.filter = filter;
        mainHandler.post(filterTask);
        startScanning();
    }

    /**
     * 绑定连接服务
     */
    public void bindConnectService() {
        Intent intent = new Intent(appContext, ConnectService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Binding is asynchronous; getConnectService returns null until onServiceConnected has
        // run.
        appContext.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 停止扫描
     */
    public void stopRanging() {
        BleScanner scanner = BleScanner.getInstance(appContext);
        // Only the scan and the timers stop; beaconList, beaconMap and the filter keep their last
        // state.
        scanner.stopScan();
        reportHandler.removeCallbacks(reportTask);
        timeoutHandler.removeCallbacks(timeoutTask);
        refreshHandler.removeCallbacks(refreshTask);
        mainHandler.removeCallbacks(filterTask);
    }

    /**
     * 解绑连接服务
     */
    public void unbindConnectService() {
        // The unbind happens only once a service reference has been received through
        // serviceConnection.
        if (connectService != null) {
            appContext.getApplicationContext().unbindService(serviceConnection);
            connectService = null;
        }
    }

    /**
     * 解绑系统蓝牙监听广播
     */
    public void unregisterBluetoothReceiver() {
        if (receiver != null) {
            appContext.getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public List<MinewBeacon> getBeaconList() {
        return beaconList;
    }

    /**
     * 获取绑定的连接服务对象
     *
     * @return 连接服务
     */
    public ConnectService getConnectService() {
        return connectService;
    }

    /**
     * 当前在扫描范围内的Beacon列表
     *
     * @return Beacon列表
     */
    public List<MinewBeacon> getChangedBeacons() {
        return changedBeacons;
    }

    /**
     * 获取扫描监听
     *
     * @return 扫描监听
     */
    public BeaconScanListener getRangeListener() {
        return listener;
    }

    public ArrayList<MinewBeacon> getPendingBeacons() {
        return pendingBeacons;
    }

    /**
     * 获取当前设置回调刷新时间间隔
     *
     * @return 时间差
     */
    public long getRangeInterval() {
        return rangeInterval;
    }

    public BluetoothState getBluetoothState() {
        // A device without the BLE feature reports not supported; otherwise the adapter's enabled
        // flag decides between on and off.
        if (!appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return BluetoothState.BluetoothStateNotSupported;
        }
        if (appContext != null) {
            BluetoothManager bluetoothManager = (BluetoothManager) appContext.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter.isEnabled()) {
                return BluetoothState.BluetoothStatePowerOn;
            } else {
                return BluetoothState.BluetoothStatePowerOff;
            }
        }
        return BluetoothState.BluetoothStatePowerOff;
    }

    public void clearBeacons() {
        beaconList.clear();
        beaconMap.clear();
    }

    public ScanResultCallback leScanCallback = new ScanResultCallback() {
        @Override
        public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
            onScanResult(device, rssi, scanRecord);
        }
    };

    public final void onScanResult(BluetoothDevice device, final int rssi, byte[] scanRecord) {
        // Normalizes the MAC so one device always maps to the same key, e.g. "AA:BB:CC:DD:EE:FF"
        // to "aabbccddeeff".
        String mac = device.getAddress().toLowerCase().replace(":", "");
        if (!beaconMap.containsKey(mac)) {
            final JSONObject advJson = ParseUtils.parseScanRecord(scanRecord);
            String serviceUUIDs = advJson.optString("serviceUUIDs");
            // Advertisements whose service UUID list contains FEAA in either case are dropped
            // before anything is stored, so the same device is parsed again on each sighting.
            if (serviceUUIDs != null && (serviceUUIDs.contains("FEAA") || serviceUUIDs.contains("feaa"))) {
                return;
            }
            String manuData = advJson.optString("manufacturerData");
            String serviceData = advJson.optString("serviceData");
            // Without manufacturer data a new device is kept only if its service data starts with
            // E1FF, F0FF or F2FF.
            if (manuData == null || manuData.equals("")) {
                if (serviceData != null && !"".equals(serviceData)) {
                    if (serviceData.startsWith("E1FF") || serviceData.startsWith("e1ff") || serviceData.startsWith("F0FF") || serviceData.startsWith("f0ff")) {
                        if (serviceData.startsWith("E1FF") || serviceData.startsWith("e1ff")) {
                            // Hex characters 4 to 6 are the third byte; for "E1FFA100…" the frame
                            // is "A1" and the device type from characters 6 to 8 is "00", which is
                            // 0, so the beacon is added.
                            String frame = serviceData.substring(4, 6);
                            if (frame.equals("A1") || frame.equals("a1")) {
                                String deviceType = serviceData.substring(6, 8);
                                if (Integer.parseInt(deviceType, 16) == 0 || Integer.parseInt(deviceType, 16) == 1) {// A1开头是1或者是0的添加到集合
                                    addBeaconFromServiceData(device, rssi, mac, advJson, scanRecord);
                                }
                        }
                    }
                        if (serviceData.startsWith("F0FF") || serviceData.startsWith("f0ff")) {
                            addBeaconFromServiceData(device, rssi, mac, advJson, scanRecord);
                        }
                    }else if (serviceData.toUpperCase().startsWith("F2FF")) {
                        addBeaconFromServiceData(device, rssi, mac, advJson, scanRecord);
                    }
                }
            } else {
                int txPower = 0;
                // The manufacturer data hex must be 50 or 52 characters long, that is 25 or 26
                // bytes; any other length is ignored and the device stays unknown.
                if (manuData.length() != 50 && manuData.length() != 52) {
                    return;
                }
                MinewBeacon beacon = new MinewBeacon();
                beacon.setRssi(rssi);

                if (device.getAddress().toUpperCase().equals(test_mac_1) || device.getAddress().toUpperCase().equals(test_mac_2)) {
                }

                AdRecordStore records = new AdRecordStore(AdDataUtils.parseRecords(scanRecord));
                parseLocalName(beacon, records);
                beacon.setAddTime(System.currentTimeMillis());
                beacon.setMacAddress(device.getAddress());
                beacon.setInRange(true);
                // Characters 8 to 40 give the 16-byte UUID, formatted as 8-4-4-4-12 groups by
                // formatUuid.
                beacon.setUuid(formatUuid(manuData.substring(8, 40).toUpperCase()));
                // Major and minor are two bytes each in hex, so "0001" becomes "1" and "FFFF"
                // becomes "65535".
                beacon.setMajor("" + Integer.parseInt(manuData.substring(40, 44), 16));
                beacon.setMinor("" + Integer.parseInt(manuData.substring(44, 48), 16));
                if (serviceData != null && !"".equals(serviceData)) {
                    beacon.setServiceData(serviceData);
                    // The battery value here is the raw third byte of the service data taken by
                    // parseFrameType, not a percentage.
                    beacon.setBattery(parseFrameType(serviceData));
                    beacon.setConnectable(true);
                    // These prefixes override major and minor from service data characters 6 to 10
                    // and 10 to 14; a device id part "00000000012C" drops its leading "0000" and
                    // becomes "300".
                    if (serviceData.startsWith("A5FD") || serviceData.startsWith("81AB")) {
                        if (serviceData.length() >= 18) {
                            String devId = serviceData.substring(14);
                            beacon.setMajor("" + Integer.parseInt(serviceData.substring(6, 10), 16));
                            beacon.setMinor("" + Integer.parseInt(serviceData.substring(10, 14), 16));
                            if (devId.startsWith("0000")) {
                                beacon.setDeviceId("" + Long.parseLong(devId.substring(4), 16));
                            }
                        }
                    }
                }
                try {
                    // txPowerLevel is read as hex; a missing or unparsable value leaves txPower at
                    // 0.
                    String level = advJson.getString("txPowerLevel");
                    txPower = Integer.parseInt(level, 16);
                } catch (Exception exception) {
                }
                beacon.setTxPower("" + txPower);
                // Storing in all three collections makes the beacon visible to the timeout,
                // refresh and report loops.
                beaconMap.put(mac, beacon);
                beaconList.add(beacon);
                pendingBeacons.add(beacon);
            }
        } else {
            // For a known device only range state, RSSI, time, name, service data, connectable
            // flag and battery are refreshed; UUID, major and minor keep their first values.
            MinewBeacon beacon = beaconMap.get(mac);
            beacon.setInRange(true);
            beacon.setRssi(rssi);
            if (device.getAddress().toUpperCase().equals(test_mac_1) || device.getAddress().toUpperCase().equals(test_mac_2)) {
            }
            beacon.setAddTime(System.currentTimeMillis());
            AdRecordStore records = new AdRecordStore(AdDataUtils.parseRecords(scanRecord));
            parseLocalName(beacon, records);
            final JSONObject advJson = ParseUtils.parseScanRecord(scanRecord);
            String serviceData = advJson.optString("serviceData");
            String manuData = advJson.optString("manufacturerData");
            if (manuData != null && !manuData.equals("")) {
                if (serviceData != null && !"".equals(serviceData)) {
                    beacon.setServiceData(serviceData);
                    // Service data starting with F2FF marks the beacon as not connectable; any
                    // other service data marks it connectable.
                    if (serviceData.toUpperCase().startsWith("F2FF")) {
                        beacon.setConnectable(false);
                    } else {
                        beacon.setConnectable(true);
                    }
                    beacon.setBattery(parseFrameType(serviceData));
                } else {
                    // A packet without service data falls back on the service data stored earlier
                    // to decide whether the beacon is connectable.
                    if (TextUtils.isEmpty(beacon.getServiceData()) || beacon.getServiceData().toUpperCase().startsWith("F2FF")) {
                        beacon.setConnectable(false);
                    } else {
                        beacon.setConnectable(true);
                    }
                }
            } else {
                if (serviceData != null && !"".equals(serviceData)) {
                    beacon.setServiceData(serviceData);
                    if (serviceData.toUpperCase().startsWith("F2FF")) {
                        beacon.setConnectable(false);
                        // For F2FF data the battery comes from the voltage in characters 4 to 8,
                        // converted by parseBatteryPercent, and the raw voltage is stored as well.
                        beacon.setBattery(parseBatteryPercent(serviceData));
                        if(serviceData.length() >= 8) {
                            beacon.setBatteryVoltage(Integer.parseInt(serviceData.substring(4, 8), 16));
                        }
                    } else {
                        beacon.setConnectable(true);
                        beacon.setBattery(parseFrameType(serviceData));
                    }
                }
            }
        }
    }

    public final void addBeaconFromServiceData(BluetoothDevice device, int rssi, String mac, final JSONObject advJson, byte[] scanRecord) {
        // Builds a beacon from service data alone; it starts as connectable, and only F2FF data
        // turns that off.
        MinewBeacon beacon = new MinewBeacon();
        beacon.setRssi(rssi);

        if (device.getAddress().toUpperCase().equals(test_mac_1) || device.getAddress().toUpperCase().equals(test_mac_2)) {
        }
        AdRecordStore records = new AdRecordStore(AdDataUtils.parseRecords(scanRecord));
        parseLocalName(beacon, records);
        beacon.setAddTime(System.currentTimeMillis());
        beacon.setMacAddress(device.getAddress());
        beacon.setInRange(true);
        beacon.setConnectable(true);
        String serviceData = null;
        String serviceUUIDs = "";
        String devId;
        try {
            // getString throws when the key is absent, leaving serviceData null so nothing below
            // is read from service data.
            serviceData = advJson.getString("serviceData");
            serviceUUIDs = advJson.optString("serviceUUIDs");
        } catch (JSONException e) {
        }
        int txPower = 0;

        if (serviceData != null && !"".equals(serviceData)) {
            beacon.setServiceData(serviceData);
            if (serviceData.toUpperCase().startsWith("F2FF")) {
                beacon.setBattery(parseBatteryPercent(serviceData));
                beacon.setConnectable(false);
                if (serviceData.length() >= 8) {
                    beacon.setBatteryVoltage(Integer.parseInt(serviceData.substring(4, 8), 16));
                }

                try {
                    // serviceUUIDs is parsed as a JSON array and its first entry's bytes are
                    // reversed, so hex "0102" yields the bytes 02 01; an empty or non-array string
                    // throws and is only logged.
                    JSONArray uuids = new JSONArray(serviceUUIDs);
                    String id = uuids.optString(0);
                    if (!TextUtils.isEmpty(id)) {
                        byte[] ids = ParseUtils.hexToBytes(id);
                        ParseUtils.reverse(ids);
                        beacon.setUuid(ParseUtils.bytesToHex(ids));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                beacon.setBattery(parseFrameType(serviceData));
            }

            // This prefix check is case sensitive, unlike the F2FF check below.
            if (serviceData.startsWith("A5FD") || serviceData.startsWith("81AB")) {
                if (serviceData.length() >= 18) {
                    devId = serviceData.substring(14);
                    beacon.setMajor("" + Integer.parseInt(serviceData.substring(6, 10), 16));
                    beacon.setMinor("" + Integer.parseInt(serviceData.substring(10, 14), 16));
                    if (devId.startsWith("0000")) {
                        beacon.setDeviceId("" + Long.parseLong(devId.substring(4), 16));
                    }
                }
            }else if(serviceData.toUpperCase().startsWith("F2FF")) {
                // In F2FF data major sits at characters 8 to 12 and minor at 12 to 16, read only
                // when the data has at least 28 characters.
                if (serviceData.length() >= 28) {
                    beacon.setMajor("" + Integer.parseInt(serviceData.substring(8, 12), 16));
                    beacon.setMinor("" + Integer.parseInt(serviceData.substring(12, 16), 16));
                }
            }
        }
        try {
            String level = advJson.getString("txPowerLevel");
            txPower = Integer.parseInt(level, 16);
        } catch (Exception exception) {
        }
        beacon.setTxPower("" + txPower);
        beaconMap.put(mac, beacon);
        beaconList.add(beacon);
        pendingBeacons.add(beacon);
    }

    public final void parseLocalName(MinewBeacon beacon, AdRecordStore records) {
        // Only the first record of type 0x09, the BLE complete local name, is used; with no such
        // record the name stays unchanged.
        for (AdRecord ad : records.getRecords()) {
            if (ad.getType() == 0x09) {
                String localName = hexToString(ParseUtils.bytesToHex(ad.getData()));
                if (TextUtils.isEmpty(localName)) {
                    // An empty name is stored as "N/A" so the beacon always has a shown name once
                    // such a record is seen.
                    localName = "N/A";
                }
                beacon.setName(localName);
                break;
            }
        }
    }

    // 每两个十六进制字符转换为一个字符
    public String hexToString(String txtInHex) {
        StringBuilder builder = new StringBuilder();
        // Each pair of hex digits becomes one character, e.g. "4142" gives "AB"; a trailing odd
        // digit is dropped.
        for (int i = 0; i < txtInHex.length() - 1; i += 2) {
            builder.append((char) Integer.parseInt(txtInHex.substring(i, i + 2), 16));
        }
        return builder.toString();
    }

    public final int parseFrameType(String serviceData) {
        // The third byte of the service data, e.g. "E1FF64" gives 100; data shorter than 6
        // characters gives 0.
        if (serviceData.length() >= 6) {
            String frameType = serviceData.substring(4, 6);
            return Integer.parseInt(frameType, 16);
        }
        return 0;
    }

    // 根据电压值分段估算电量百分比
    public final int parseBatteryPercent(String serviceData) {
        // The voltage in millivolts from characters 4 to 8 is mapped by linear segments with
        // integer division: 3000 or more gives 100, 2950 gives 100 - 50*58/100 = 71, 2800 gives 42
        // - 100*24/160 = 27, and 2100 or less gives 0.
        int percent = 0;
        if(serviceData.length() >= 8) {
            int voltage = Integer.parseInt(serviceData.substring(4, 8), 16);
            if (voltage >= 3000) {
                percent = 100;
            } else if (voltage > 2900) {
                percent = 100 - ((3000 - voltage) * (100 - 42)) / 100;
            } else if (voltage > 2740) {
                percent = 42 - ((2900 - voltage) * (42 - 18)) / 160;
            } else if (voltage > 2440) {
                percent = 18 - ((2740 - voltage) * (18 - 6)) / 300;
            } else if (voltage > 2100) {
                percent = 6 - ((2440 - voltage) * (6 - 0)) / 340;
            }
        }
        return percent;
    }

    public final String formatUuid(String uuid) {
        // Strings shorter than 32 characters come back unchanged;
        // "0123456789ABCDEF0123456789ABCDEF" becomes "01234567-89AB-CDEF-0123-456789ABCDEF", and
        // characters past 32 are dropped.
        if (uuid.length() < 32) {
            return uuid;
        }
        StringBuilder builder = new StringBuilder(20);
        builder.append(uuid.substring(0, 8));
        builder.append('-');
        builder.append(uuid.substring(8, 12));
        builder.append('-');
        builder.append(uuid.substring(12, 16));
        builder.append('-');
        builder.append(uuid.substring(16, 20));
        builder.append('-');
        builder.append(uuid.substring(20, 32));
        return builder.toString();
    }
}
