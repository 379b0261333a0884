package beacon;

/**
 * Delivered with the affected device through DeviceStateListener.onStatusChanged.
 */
public enum BeaconStatus {


    BeaconStatus_Connecting,//连接中
    BeaconStatus_Connected,//已连接
    BeaconStatus_ConnectFailed,//连接失败
    BeaconStatus_Disconnect,//已断开连接

}
