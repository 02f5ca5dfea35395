/* Stand-in for the 12-lead ECG vendor SDK (biecginterface): the link types of the device. */
package biecginterface;

public enum DeviceType {
	UsbSerialPort
}
