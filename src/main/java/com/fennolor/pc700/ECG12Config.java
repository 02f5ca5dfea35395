package com.fennolor.pc700;

/**
 * 12导联心电的设备参数
 */
public class ECG12Config {
    public int ADValue;//电压增益
    public int BaseValue;//基线值
    public int OneSamplingByte;
    public int SampleRate;
    public int ChannelNum;
    public String ChannelE;
    public String SN;

    /**
     * 一个采样点：I, II, III, aVR, aVL, aVF, V1-V6
     */
    public static class ECG12Data {
        public int[] buf = new int[12];
    }
}
