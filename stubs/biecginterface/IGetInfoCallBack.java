/* Stand-in for the 12-lead ECG vendor SDK (biecginterface): receives the device's parameters. */
package biecginterface;

public interface IGetInfoCallBack {
	void GetDeviceInfo(DeviceInfoEntity deviceInfoEntity);
}
