/* Stand-in for the 12-lead ECG vendor SDK (biecginterface): receives the device's sample blocks. */
package biecginterface;

public interface IGetDataCallBack {
	void GetDataCallBack(int[] buff, int buffLength, int[] maxValueRemark);
}
