/*
 * Runs a background thread that takes framed replies from the shared byte list
 * Receive.originalData and turns them into calls on an IPC700CallBack. The run loop waits while
 * paused. Once enough bytes are buffered it calls analyse, which asks the Verifier how many intact
 * frames are present and consumes at most one. A frame is two leading bytes, a token, a length, a
 * type, the payload and one trailing byte. The token selects a branch (glucose, uric acid and
 * lipids, device info, ECG, NIBP, SpO2, ID card, temperature) that reads its fields, updates
 * shared StatusMsg state and fires callbacks. Between frames it keeps the software version that
 * sets temperature precision, a time filter for repeated results and a buffer for multi-packet ID
 * card data.
 */
package com.fennolor.pc700;

import android.util.Log;

import com.fennolor.base.BYTEO;
import com.fennolor.base.BaseDate;
import com.fennolor.base.BaseProtocol;
import com.fennolor.base.BaseThread;
import com.fennolor.base.Ianalyse;
import com.fennolor.base.Receive;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析数据
 */
public class AnalyseData extends BaseThread implements Ianalyse {
    private static final String TAG = "AnalyseData";
    /**
     * Receives every decoded result, and the message of any exception raised while parsing.
     */
    private IPC700CallBack mCallBack;
    /**
     * Decides how many complete frames sit at the head of Receive.originalData; analyse removes
     * bytes only after it reports at least one.
     */
    private BaseProtocol mVerifier;
    /**
     * filterCnt, preTime and time belong to filterCallBackCnt: filterCnt counts calls since the
     * last quiet gap and time holds when the latest call happened.
     */
    private int filterCnt = 0;
    private long preTime = 0;
    private long time = 0;

    /**
     * Set from the minor byte of a 0xFF/type 2 reply, read as the decimal value of its hex digits
     * (0x13 becomes 13). The 0x74 temperature branch uses it to pick 0.1 or 0.01 resolution, and
     * its initial 0 selects 0.1.
     */
    private int mSoftVer = 0;

    /**
     * Stores the callback used for all results and creates the verifier that analyse consults
     * before reading any byte.
     */
    public AnalyseData(IPC700CallBack callBack) {
        super();
        this.mCallBack = callBack;
        mVerifier = new Verifier();
    }

    /**
     * Loops until stop is set. Each pass holds this object's monitor, parks in wait() while pause
     * is set, then either sleeps 50 ms or parses one frame. An InterruptedException from the
     * sleep, or any other exception escaping the loop, ends the thread after its message goes to
     * the callback.
     */
    @Override
    public void run() {
        try {
            while (!stop) {
                synchronized (this) {
                    if (pause) {
                        try {
                            // wait() releases the monitor taken above until this instance is
                            // notified or interrupted; an interrupt here is only printed and the
                            // loop goes on.
                            wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // analyse removes five bytes before it branches, so parsing is tried only once
                    // more than five are buffered; otherwise the thread polls again after 50 ms.
                    if (!(Receive.originalData.size() > 5)) {
                        Thread.sleep(50);
                    } else {
                        analyse();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            mCallBack.onException(e.getMessage());
            Log.e(TAG, "AnalyseData Exception:" + e.getMessage());
        } finally {
            Log.d(TAG, "AnalyseData exit");
        }
    }

    /**
     * Frame layout as consumed here: two leading bytes, token, length L, type, L-2 payload bytes,
     * one trailing byte, so a frame spans L+4 bytes; L=5 means three payload bytes. Each branch
     * removes exactly the bytes it reads, so a branch reading fewer than L-2 leaves the rest at
     * the head of the list.
     */
    @Override
    public void analyse() throws Exception {

        int cnt = Math.min(mVerifier.checkIntactCnt(Receive.originalData), 1);//一次解析一包，包内未读的字节由下次校验丢弃
        byte token = 0;
        int len = 0, type = 0;
        int temp1 = 0;
        try {
            // cnt is at most 1, so this loop runs zero times or once.
            for (int i = 0; i < cnt; i++) {

                // Logging must come before any removal because receiveLog reads the frame by
                // index.
                receiveLog();

                // The two leading bytes are dropped unread; the verifier has already judged the
                // frame.
                Receive.originalData.remove(0);
                Receive.originalData.remove(0);

                // Java bytes are signed, so tokens above 0x7F are matched through (byte) casts
                // below, while len and type are masked to 0..255.
                token = Receive.originalData.remove(0);// M
                len = Receive.originalData.remove(0) & 0xFF;
                type = Receive.originalData.remove(0) & 0xFF;

                switch (token) {
                    // One payload byte, passed straight to GLU_GetType.
                    case (byte) 0xE0:
                        temp1 = Receive.originalData.remove(0) & 0xFF;
                        mCallBack.GLU_GetType(temp1);
                        break;
                    case (byte) 0xE2: {/*血糖、尿酸、血脂值*/
                        // temp1 is not masked, so a set bit 7 makes it negative; the >>> 7 test
                        // below still yields 1 in that case, and such a frame reports nothing.
                        temp1 = Receive.originalData.remove(0);
                        int DH = 0, DL = 0;
                        DH = Receive.originalData.remove(0) & 0xFF;
                        DL = Receive.originalData.remove(0) & 0xFF;
                        if ((((temp1) >>> 7) & 0x01) == 1) {
                            //error
                        } else {
                            // Bits 4-5 carry an error code; a non-zero code is reported as the
                            // first GLU_GetGLUResult argument with zero value and unit, through
                            // the same result filter.
                            int temp2 = (temp1 >>> 4) & 0x03;
                            if (temp2 != 0x00) {
                                //出错
                                if (filterCallBackCnt()) {
                                    mCallBack.GLU_GetGLUResult(temp2, 0, 0);
                                }
                            } else {
                                // Bit 0 chooses the encoding. Unit 0 reads DH and DL as BCD by
                                // printing them in hex and parsing the text as decimal: DH=0x05,
                                // DL=0x60 gives (5*100+60)/10 = 56.0. Unit 1 reads a plain
                                // big-endian integer: 0x01,0x2C gives 300.
                                int Unit = (temp1) & 0x01;
                                float Value = 0;
                                if (Unit == 0x00) {
                                    Value = (Integer.valueOf(Integer.toHexString(DH)
                                            ).intValue() * 100 + Integer.valueOf(
                                            Integer.toHexString(DL)).intValue()) / (float) 10;
                                } else
                                { Value = (DH << 8) + DL; }

                                // The frame type picks the measurement; uric acid is further
                                // divided by 10, and any type other than 1 to 3 is dropped without
                                // a callback.
                                if (type == 1)        //血糖
                                {
                                    // filterCallBackCnt lets only the first result of a burst
                                    // through; repeats within 3 s of the previous call are
                                    // swallowed.
                                    if (filterCallBackCnt()) {
                                        mCallBack.GLU_GetGLUResult(0, Value, Unit);
                                    }
                                } else if (type == 2) //尿酸
                                {
                                    if (filterCallBackCnt()) {
                                        mCallBack.GLU_GetUAResult(1, Value / 10,
                                                Unit);
                                    }
                                } else if (type == 3)//血脂
                                {
                                    if (filterCallBackCnt()) {
                                        mCallBack.GLU_GetCHOLResult(1, Value, Unit);
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case (byte) 0xFF://查询仪器体温型号和查询仪器软件版本要求
                        if (type == 0x01) {
                            // The whole payload (len-2 bytes) is the name, decoded with the
                            // platform default charset; Math.max keeps the array size non-negative
                            // when len is below 2.
                            byte[] devName = new byte[Math.max(len - 2, 0)];
                            for (int j = 0; j < len - 2; j++) {
                                devName[j] = Receive.originalData.remove(0);
                            }
                            mCallBack.onGetDeviceName(new String(devName));
                        } else if (type == 2) {
                            // DH is the major and DL the minor version byte; any payload beyond
                            // these two bytes is discarded by the loop that follows.
                            int DH = Receive.originalData.remove(0) & 0xFF;
                            int DL = Receive.originalData.remove(0) & 0xFF;
                            mSoftVer = DL;
                            for (int k = 0; k < len - 4; k++) {
                                Receive.originalData.remove(0);
                            }
                            // DL=0x13 gives the text "13" and mSoftVer 13; the callback receives
                            // both bytes as hex strings.
                            mSoftVer = Integer.valueOf(Integer.toHexString(DL));
                            mCallBack.onGetDeviceVersion(Integer.toHexString(DH),
                                    Integer.toHexString(DL));
                        } else if (type == 0x03) {
                            // Battery byte, unmasked: bit 7 goes out as DC and bit 6 as DQ; the
                            // >>> shifts still isolate those bits when the byte is negative.
                            int DH = Receive.originalData.remove(0);
                            int DC = (DH >>> 7) & 0x01;
                            int DQ = (DH >>> 6) & 0x01;
                            mCallBack.onBatteryStatus(5, DC, DQ);
                        } else if (type == 0x05) {
                            // Sleep and wake notices are only printed to standard output: a first
                            // byte of 0 means sleep, otherwise a second byte of 0x60 means wake;
                            // no callback fires.
                            temp1 = Receive.originalData.remove(0) & 0xFF;
                            int temp2 = Receive.originalData.remove(0) & 0xFF;
                            if (temp1 == 0) {
                                System.out.println("machine sleep!");
                            } else if (temp2 == 0x60) {
                                System.out.println("machine wake up!");
                            }
                        } else {
                            // Other 0xFF types are skipped by discarding their whole payload.
                            for (int j = 0; j < len - 2; j++) {
                                Receive.originalData.remove(0);
                            }
                        }
                        break;
                    case 0x30:// ECG
                        // Start and stop acknowledgements carry no payload to read.
                        if (type == 0x01) {
                            mCallBack.ECG12_StartMeasure();
                        } else if (type == 2) {
                            mCallBack.ECG12_StopMeasure();
                        }
                        break;
                    case 0x31:
                        if (type == 0x01) // ECG
                        {
                            // The version is read only when len is 4, i.e. exactly two payload
                            // bytes: the first byte holds the software nibbles, the second the
                            // hardware nibbles, and the callback takes hardware first.
                            if (len == 0x04) {
                                temp1 = Receive.originalData.remove(0);
                                //   软件版本。高四位，主版本号
                                int SA = BYTEO.getH4((byte) temp1);
                                //  软件版本。低四位，副版本号
                                int SI = BYTEO.getL4((byte) temp1);
                                temp1 = Receive.originalData.remove(0);
                                int HA = BYTEO.getH4((byte) temp1);
                                int HI = BYTEO.getL4((byte) temp1);
                                mCallBack.onGetECGVer(HA, HI, SA, SI);
                            }
                        } else if (type == 0x02) { //主控板状态
                            // Bit 7 is the run state and bit 6 the lead state; both are written
                            // into static StatusMsg fields.
                            temp1 = Receive.originalData.remove(0) & 0xFF;
                            int Action = (temp1 & 0x80) >>> 7;
                            if (Action == 0) { //待机
                                StatusMsg.ECG_MEAUSESTATE = StatusMsg.MEASUR_NONAR;
                                Log.d(TAG, "type == 0x02,待机中");
                                mCallBack.onGetECGAction(0);
                            } else if (Action == 1) {
                                // The stored waveform is cleared before MEASUR_START is set, so a
                                // new measurement does not append to the previous one's samples.
                                StatusMsg.cleanECGWAVE();
                                StatusMsg.ECG_MEAUSESTATE = StatusMsg.MEASUR_START;
                                mCallBack.onGetECGAction(1);
                            }

                            int LeadOff = (temp1 & 0x40) >>> 6;
                            // A 0 in bit 6 means the lead is off, a 1 means on.
                            if (LeadOff == 0) {
                                StatusMsg.ECG_DEVICE_STATUS = StatusMsg.ECG_LEAD_OFF;
                                Log.d(TAG, "type == 0x02,导联脱落");
                            } else if (LeadOff == 1) {
                                StatusMsg.ECG_DEVICE_STATUS = StatusMsg.ECG_LEAD_ON;
                            }
                        }
                        break;
                    case 0x32: {
                        // Real-time ECG frame: frame number, (len-5)/2 two-byte samples, heart
                        // rate, status byte; len=9 yields 2 samples.
                        StatusMsg.ECG_MEAUSESTATE = StatusMsg.MEASUR_ING;

                        BaseDate.ECGData data = new BaseDate.ECGData();

                        data.frameNum = Receive.originalData.remove(0) & 0xFF;
                        // gain ends as the range of the last sample's format and stays 0 when the
                        // frame carries no samples.
                        int gain = 0;
                        for (int j = 0; j < (len - 5) / 2; j++) {
                            BaseDate.Wave wdata = new BaseDate.Wave();
                            temp1 = Receive.originalData.remove(0) & 0xFF;
                            int temp2 = Receive.originalData.remove(0) & 0xFF;
                            // Bit 7 clear gives an 8-bit sample in the second byte (range 0xFF).
                            // Bit 7 set gives a 12-bit sample from the first byte's low nibble and
                            // the second byte: 0x83,0x20 gives 0x320 = 800 (range 0x0FFF). Bit 6
                            // is the flag in both forms.
                            if ((temp1 & 0x80) == 0x00) {
                                wdata.flag = (temp1 & 0x40) >>> 6;
                                wdata.data = temp2;
                                gain = 0xFF;
                            } else if ((temp1 & 0x80) == 0x80) {
                                wdata.flag = (temp1 & 0x40) >>> 6;
                                temp1 &= 0x0F;
                                wdata.data = (temp1 << 8) + temp2;
                                gain = 0x0FFF;
                            }
                            data.data.add(wdata);
                        }
                        int HR = Receive.originalData.remove(0) & 0xFF;

                        int DF = Receive.originalData.remove(0);
                        // A clear bit 7 in the status byte means the lead is on.
                        boolean bLeadOn = ((DF & 0x80) >>> 7) == 0;

                        // Each frame is appended to the static waveform list, which the start
                        // branches in this method clear.
                        StatusMsg.ECGDATA_WAVE.add(data);
                        mCallBack.onGetECGRealTime(data, HR, bLeadOn, gain);

                        break;
                    }
                    case 0x33: {

                        // Final ECG result: heart rate, one skipped byte, then the PVC count; the
                        // measurement state returns to idle.
                        StatusMsg.ECG_MEAUSESTATE = StatusMsg.MEASUR_NONAR;

                        int HR = Receive.originalData.remove(0) & 0xFF;
                        Receive.originalData.remove(0);
                        int PVCNum = Receive.originalData.remove(0) & 0xFF;

                        mCallBack.onGetECGResult(HR, PVCNum);

                        break;
                    }
                    case 0x34: {
                        temp1 = Receive.originalData.remove(0) & 0xFF;
                        int temp2 = Receive.originalData.remove(0) & 0xFF;
                        // Big-endian 16-bit gain (0x01,0xF4 gives 500), followed by a one-byte
                        // sample rate.
                        temp1 = (temp1 << 8) + temp2;
                        int sampleRate = Receive.originalData.remove(0) & 0xFF;

                        mCallBack.onGetECGGain(temp1, sampleRate);
                        break;
                    }
                    case 0x3A:
                        // Start clears the waveform and reports action 1, stop reports action 2,
                        // whereas the 0x31 status branch reports 0 for standby.
                        if (type == 0x01) {
                            StatusMsg.cleanECGWAVE();
                            StatusMsg.ECG_MEAUSESTATE = StatusMsg.MEASUR_START;
                            mCallBack.onGetECGAction(1);
                        } else if (type == 0x02) {
                            StatusMsg.ECG_MEAUSESTATE = StatusMsg.MEASUR_NONAR;
                            mCallBack.onGetECGAction(2);
                        }
                        break;
                    case 0x40:
                        // NIBP command acknowledgements carry no payload except the leak test
                        // result, a big-endian 16-bit value; unknown types are ignored.
                        switch (type) {
                            case 0x01:
                                mCallBack.NIBP_StartMeasure();
                                break;
                            case 0x02:
                                mCallBack.NIBP_StopMeasure();
                                break;
                            case 0x03:
                                mCallBack.NIBP_PressureSet();
                                break;
                            case 0x04:
                                mCallBack.NIBP_PatientTypeSet();
                                break;
                            case 0x11:
                                mCallBack.NIBP_StartStaticAdjusting();//静态校准
                                break;
                            case 0x13:
                                mCallBack.NIBP_StartDynamicAdjusting();//动态校准
                                break;
                            case 0x15:
                                mCallBack.NIBP_startCheckLeakage();//开始漏气测试
                                break;
                            case 0x16:
                                mCallBack.NIBP_stopCheckLeakage();//停止漏气测试
                                break;
                            case 0x17: {
                                temp1 = Receive.originalData.remove(0) & 0xFF;
                                int temp2 = Receive.originalData.remove(0) & 0xFF;
                                temp1 = (temp1 << 8) + temp2;
                                mCallBack.NIBP_CheckLeakageResult(temp1);// 漏气测试结果
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    case 0x41:
                        if (type == 0x01) {
                            mCallBack.NIBP_GetState(Receive.originalData.remove(0) & 0xFF);
                        } else if (type == 0X02) {
                            // The module type byte is passed unmasked, so values above 0x7F arrive
                            // negative; the two version bytes go out as hex strings.
                            int ModuleType = Receive.originalData.remove(0);
                            temp1 = Receive.originalData.remove(0) & 0xFF;
                            int temp2 = Receive.originalData.remove(0) & 0xFF;
                            mCallBack.NIBP_GetModule(ModuleType, Integer.toHexString(temp1), Integer.toHexString(temp2));
                        }
                        break;
                    case 0x42: {
                        temp1 = Receive.originalData.remove(0) & 0xFF;
                        int temp2 = Receive.originalData.remove(0) & 0xFF;
                        // Live pressure from 12 bits, the first byte's low nibble then the second
                        // byte: 0x01,0x2C gives 300.
                        mCallBack.NIBP_GetRealData(((temp1 & 0x0F) << 8) + temp2);
                        break;
                    }
                    case 0x43:
                        if (type == 0x01) {
                            temp1 = Receive.originalData.remove(0) & 0xFF;
                            int temp2 = Receive.originalData.remove(0) & 0xFF;
                            // A clear bit 7 in the first byte sets bHr; its low 7 bits and the
                            // next byte form the systolic value, so 0x00,0x87 gives 135.
                            boolean bHr = ((temp1) >>> 7) == 0;
                            int sys = ((temp1 & 0x7F) << 8) + temp2;

                            int map = Receive.originalData.remove(0) & 0xFF;
                            int dia = Receive.originalData.remove(0) & 0xFF;
                            int plus = Receive.originalData.remove(0) & 0xFF;
                            //血压等级
                            int grade = getGrade(sys, dia);
                            // The grade is the higher of the systolic and diastolic levels, taken
                            // from getGrade.
                            mCallBack.NIBP_GetMeasureResult(sys, map, dia, plus, bHr, grade);
                        } else if (type == 0x02) {
                            // Only the low nibble is kept as the error code.
                            temp1 = Receive.originalData.remove(0) & 0x0F;
                            mCallBack.NIBP_GetMeasureERROR(temp1);
                        }
                        break;
                    case 0x50:
                        if (type == 0x01) {
                            temp1 = Receive.originalData.remove(0) & 0xFF;
                            mCallBack.SPO_GetMode(temp1);
                        }
                        break;
                    case 0x52: {
                        List<BaseDate.Wave> wavedata = new ArrayList<BaseDate.Wave>();
                        // Each payload byte is one wave sample: the low 7 bits are data and bit 7
                        // is the flag.
                        for (int j = 0; j < len - 2; j++) {
                            BaseDate.Wave wData = new BaseDate.Wave();
                            temp1 = Receive.originalData.remove(0) & 0xFF;
                            wData.data = temp1 & 0x7F;
                            wData.flag = ((temp1) >>> 7);
                            wavedata.add(wData);
                        }
                        mCallBack.SPO_GetWave(wavedata);
                        break;
                    }
                    case 0x53: {
                        int SPO2 = Receive.originalData.remove(0) & 0xFF;
                        temp1 = Receive.originalData.remove(0) & 0xFF;
                        int temp2 = Receive.originalData.remove(0) & 0xFF;
                        // Pulse rate is little-endian, first byte low: 0x48,0x00 gives 72. PLD
                        // arrives in tenths.
                        int PRL = temp1;
                        int PRH = temp2;
                        int PR = (PRH << 8) + PRL;
                        int PLD = Receive.originalData.remove(0) & 0xFF;
                        temp1 = Receive.originalData.remove(0) & 0xFF;
                        // Bit 1 set means over and is passed inverted as a boolean; bits 6-7 give
                        // the model status.
                        int FlagIsOver = ((temp1) >>> 1) & 0x01;
                        int FlagIsModelOK = ((temp1) >>> 6) & 0x03;
                        mCallBack.SPO_GetParam(SPO2, PR, PLD / (float) 10, FlagIsOver == 0, FlagIsModelOK);
                        break;
                    }
                    case 0x54: {
                        int CT = Receive.originalData.remove(0) & 0xFF;
                        temp1 = Receive.originalData.remove(0) & 0xFF;
                        int temp2 = Receive.originalData.remove(0) & 0xFF;
                        mCallBack.SPO_GetState(CT, Integer.toHexString(temp1), Integer.toHexString(temp2));
                        break;
                    }
                    // Types 0x30, 0x32 and 0x33 report an error code with no card; type 0x40
                    // carries a data packet.
                    case (byte) 0x60:
                        switch (type) {
                            case 0x30:
                                mCallBack.SMA_GetInfo(StatusMsg.IDCardErrorCode.ERROR_MODEERROR, null);
                                break;
                            case 0x32:
                                mCallBack.SMA_GetInfo(StatusMsg.IDCardErrorCode.ERROR_MODEBUSY, null);
                                break;
                            case 0x33:
                                mCallBack.SMA_GetInfo(StatusMsg.IDCardErrorCode.ERROR_NOFIND, null);
                                break;
                            case 0x40: {
                                // Packet header: 16-bit text length, 16-bit image length, package
                                // count and current package number, lengths big-endian, followed
                                // by len-8 data bytes.
                                int textLen1 = Receive.originalData.remove(0) & 0xFF;
                                int textLen2 = Receive.originalData.remove(0) & 0xFF;
                                idCardInfoTextLength = (textLen1 << 8) + textLen2;

                                int imgLen1 = Receive.originalData.remove(0) & 0xFF;
                                int imgLen2 = Receive.originalData.remove(0) & 0xFF;
                                idCardInfoIMGLength = (imgLen1 << 8) + imgLen2;

                                idCardPackageCount = Receive.originalData.remove(0) & 0xFF;

                                int currentPackage = Receive.originalData.remove(0) & 0xFF;
                                // Package 1 starts a new card, so earlier partial data is dropped;
                                // later packages are appended in arrival order.
                                if (currentPackage == 1) {
                                    idCardInfo.clear();
                                }
                                for (int j = 0; j < len - 8; j++) {
                                    idCardInfo.add(Receive.originalData.remove(0));
                                }
                                // Assembly is attempted when the package numbered as the count
                                // arrives; getIDCardInfo still requires the byte total to match.
                                if (currentPackage == idCardPackageCount) {
                                    getIDCardInfo();
                                }

                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    case (byte) 0x74: {
                        int FlagAlarm = Receive.originalData.remove(0);
                        temp1 = Receive.originalData.remove(0) & 0xFF;
                        int temp2 = Receive.originalData.remove(0) & 0xFF;

                        // Bits 1-2 of the flag byte hold an alarm code; a non-zero code is
                        // reported with zero value, through the shared result filter.
                        if (((FlagAlarm) >>> 1 & 0x03) != 0x00) {
                            if (filterCallBackCnt()) {
                                mCallBack.TMP_GetResult(((FlagAlarm) >>> 1 & 0x03), 0, 0);
                            }
                        } else {
                            float Value = 0;
                            int Unit = (FlagAlarm) & 0x01;//单位
                            // Before software version 13 the raw value is in tenths, from 13 on in
                            // hundredths: 0x0E,0x2E is 3630, giving 36.30.
                            if (mSoftVer < 13) {
                                Value = ((temp1 << 8) + temp2) / (float) 10;//精度0.1
                            } else {
                                Value = ((temp1 << 8) + temp2) / (float) 100;//精度0.01
                            }
                            // The value is truncated to one decimal, not rounded: 36.39 becomes
                            // 36.3.
                            double dd = Math.floor(Value * 10);
                            dd /= 10;

                            if (filterCallBackCnt()) {
                                mCallBack.TMP_GetResult(0, (float) dd, Unit);
                            }
                        }

                        break;
                    }
                    default:
                        break;
                }
                // Removes the frame's trailing byte, which no branch reads.
                Receive.originalData.remove(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mCallBack.onException(e.getMessage());
        }
    }

    /**
     * ID card bytes collected across packages; cleared on package 1 and drained by getIDCardInfo.
     */
    private List<Byte> idCardInfo = new ArrayList<Byte>();
    /**
     * Lengths and package count from the most recent packet header.
     */
    private int idCardInfoTextLength = 0;
    private int idCardInfoIMGLength = 0;
    private int idCardPackageCount = 0;

    /**
     * Builds an IDCard only when exactly text length plus image length bytes have been collected;
     * on a mismatch it returns and leaves the buffer as it is. It removes the text bytes and then
     * the image bytes, so the buffer ends empty.
     */
    private void getIDCardInfo() {
        if (idCardInfo.size() != (idCardInfoTextLength + idCardInfoIMGLength)) { //只接收完整消息
            return;
        }

        IDCard idcard = new IDCard();
        byte[] textInfo = new byte[idCardInfoTextLength];
        for (int i = 0; i < idCardInfoTextLength; i++) {
            textInfo[i] = idCardInfo.remove(0);
        }
        byte[] imgInfo = new byte[idCardInfoIMGLength];
        for (int i = 0; i < idCardInfoIMGLength; i++) {
            imgInfo[i] = idCardInfo.remove(0);
        }
        // Text fields are fixed-size UTF-16LE slices laid end to end from offset 0 to 220; a field
        // that does not fit in the received text comes back null.
        idcard.setName(getInfo(textInfo, 30, 0));                //姓名
        idcard.setSex(getInfo(textInfo, 2, 30));              //性别
        idcard.setNation(getInfo(textInfo, 4, 32));           //民族
        idcard.setBirthday(getInfo(textInfo, 16, 36));        //出生日期
        idcard.setAddress(getInfo(textInfo, 70, 52));         //地址
        idcard.setIDCardNo(getInfo(textInfo, 36, 122));          //身份证号
        idcard.setGrantDept(getInfo(textInfo, 30, 158));         //签发机关
        idcard.setUserLifeBegin(getInfo(textInfo, 16, 188));     //有效开始日期
        idcard.setUserLifeEnd(getInfo(textInfo, 16, 204));       //有效结束日期
        // Image bytes are handed over undecoded.
        idcard.setWlt(imgInfo);
        mCallBack.SMA_GetInfo(StatusMsg.IDCardErrorCode.ERROR_NORMAL, idcard);
    }

    /**
     * Copies len bytes from start and decodes them as UTF-16LE, two bytes per character; returns
     * null when an argument is negative or the slice would run past src.
     */
    private String getInfo(byte[] src, int len, int start) {
        if (src == null || start < 0 || len < 0 || src.length - start < len) {
            return null;
        }
        byte[] info = new byte[len];
        System.arraycopy(src, start, info, 0, len);
        try {
            return new String(info, "UTF-16LE");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Maps systolic pressure to rank 0 (below 120) through 5 (180 and up); 135 gives rank 2.
     */
    public static int SYSRank(int sys) {
        int rank = 0;
        /*
          正常：<120；
		  正常高值：≥120-130；
		  高血压一期风险增加：≥130-139；
		  高血压二期风险增加：≥140-159；
		  高血压三期风险增加：≥160-179；
		  高血压四期风险增加：≥180.
		*/
        if (sys < 120) {
            rank = 0;
        } else if (sys >= 120 && sys < 130) {
            rank = 1;
        } else if (sys >= 130 && sys <= 139) {
            rank = 2;
        } else if (sys >= 140 && sys <= 159) {
            rank = 3;
        } else if (sys >= 160 && sys <= 179) {
            rank = 4;
        } else if (sys >= 180) {
            rank = 5;
        }
        return rank;
    }

    /**
     * Maps diastolic pressure to rank 0 (below 80) through 5 (110 and up); 92 gives rank 3.
     */
    public static int DIARank(int dia) {
        int rank = 0;

        if (dia < 80) {
            rank = 0;
        } else if (dia >= 80 && dia <= 84) {
            rank = 1;
        } else if (dia >= 85 && dia <= 89) {
            rank = 2;
        } else if (dia >= 90 && dia <= 99) {
            rank = 3;
        } else if (dia >= 100 && dia <= 109) {
            rank = 4;
        } else if (dia >= 110) {
            rank = 5;
        }
        return rank;
    }

    /**
     * Returns the worse of the two levels: sys 135 (level 3) with dia 92 (level 4) gives grade 4.
     */
    public static int getGrade(int sys, int dia) {
        if (getLevelSYS(sys) >= getLevelDIA(dia)) {
            return getLevelSYS(sys);
        } else {
            return getLevelDIA(dia);
        }
    }

    /**
     * Same thresholds as SYSRank shifted up by one, so levels run from 1 to 6.
     */
    private static int getLevelSYS(int sys) {
        if (sys < 120) {
            return 1;
        } else if (sys < 130) {
            return 2;
        } else if (sys >= 130 && sys <= 139) {
            return 3;
        } else if (sys <= 159 && sys >= 140) {
            return 4;
        } else if (sys <= 179 && sys >= 160) {
            return 5;
        } else if (sys >= 180) {
            return 6;
        }
        return 2;
    }

    /**
     * Same thresholds as DIARank shifted up by one, so levels run from 1 to 6.
     */
    private static int getLevelDIA(int dia) {
        if (dia < 80) {
            return 1;
        } else if (dia < 85) {
            return 2;
        } else if (dia >= 85 && dia <= 89) {
            return 3;
        } else if (dia <= 99 && dia >= 90) {
            return 4;
        } else if (dia >= 100 && dia <= 109) {
            return 5;
        } else if (dia >= 110) {
            return 6;
        }

        return 2;
    }

    /**
     * Returns true only for the first call after a gap of more than 3000 ms. time is refreshed on
     * every call, passed or not, so results arriving every second stay blocked. Calls at 0, 1000
     * and 2500 ms return true, false, false; a call at 6000 ms sees a 3500 ms gap, resets the
     * count and returns true. The first call ever passes because time starts at 0.
     */
    private boolean filterCallBackCnt() {
        boolean bFlag = false;
        preTime = System.currentTimeMillis();
        if (preTime - time > 3000) {
            filterCnt = 0;
        }
        if (filterCnt < 1) {
            bFlag = true;
        }
        filterCnt++;
        time = System.currentTimeMillis();
        return bFlag;
    }

    /**
     * Hex-dumps the whole frame before analyse removes any byte; index 3 is the length byte, so
     * L+4 bytes are printed. %02x on a negative Byte adds 256, so 0xE2 prints as e2. Runs only
     * while SendCMDThread.bPrint is set.
     */
    private void receiveLog() {
        if (!SendCMDThread.bPrint) {
            return;
        }

        String st = "";
        int size = Receive.originalData.get(3) & 0xff;
        for (int k = 0; k < size + 4; k++) {
            st += String.format("%02x", Receive.originalData.get(k)) + " ";
        }
        Log.d(TAG, "receive->" + st);
    }

}
