/* Stand-in for the 12-lead ECG vendor SDK (biecginterface): the device's parameters as text, filled by the device side. */
package biecginterface;

/**
 * Holds seven device parameters as strings, set only by the constructor and read back through
 * getters.
 */
public class DeviceInfoEntity {
	private String aDValue;
	private String sampleRate;
	private String channelMark;
	private String aDDataBite;
	private String channelNum;
	private String deviceSN;
	private String baseValue;

	public DeviceInfoEntity(String aDValue, String sampleRate, String channelMark, String aDDataBite,
			String channelNum, String deviceSN, String baseValue) {
		this.aDValue = aDValue;
		this.sampleRate = sampleRate;
		this.channelMark = channelMark;
		this.aDDataBite = aDDataBite;
		this.channelNum = channelNum;
		this.deviceSN = deviceSN;
		this.baseValue = baseValue;
	}

	public String getaDValue() {
		return aDValue;
	}

	public String getSampleRate() {
		return sampleRate;
	}

	public String getChannelMark() {
		return channelMark;
	}

	public String getaDDataBite() {
		return aDDataBite;
	}

	public String getChannelNum() {
		return channelNum;
	}

	public String getDeviceSN() {
		return deviceSN;
	}

	public String getBaseValue() {
		return baseValue;
	}
}
