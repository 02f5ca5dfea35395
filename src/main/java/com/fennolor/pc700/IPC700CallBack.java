package com.fennolor.pc700;

import com.fennolor.base.BaseDate;
import com.fennolor.base.IBaseCallBack;

import java.util.List;

/**
 * Receives every result the PC700 reports, grouped by module: blood pressure, SpO2, glucose tests,
 * temperature, 12-lead and single-lead ECG, card reader and battery.
 */
public interface IPC700CallBack extends IBaseCallBack {

    void onGetDeviceName(String devicename);

    /**
     * The firmware version and the device uid arrive together in one call.
     */
    void onGetDeviceVersion(String version, String uid);

    /*-------------------------无创血压--------------------------*/
    void NIBP_GetPatientType(int sort);
    /*
   * 静态校准开始
   * */
    void NIBP_StartStaticAdjusting();

    /*
     * 动态校准开始
     * */
    void NIBP_StartDynamicAdjusting();

    /*
     * 开始检测漏气
     * */
    void NIBP_startCheckLeakage();

    /*
     * 停止检测漏气
     * */
    void NIBP_stopCheckLeakage();

    /*
     * 返回检测漏气结果
     * */
    void NIBP_CheckLeakageResult(int result);

    /*
     * 病人类型设置成功
     * */
    void NIBP_PatientTypeSet();

    /*
     *  压力设置成功
    */
    void NIBP_PressureSet();

    /*
     *开始测量
     * */
    void NIBP_StartMeasure();

    /*
     *停止测量
     * */
    void NIBP_StopMeasure();

    /*
     * 血压测量结果
     * @sys 值大于400:测满气压了
     * @dia  实际上此时该值 除以10才是脉率
     * @mean 保留
     * @pr 此时该值除以10才是脉率
     * @bResultFlag dia!=0?
     * @state 无用
     * */
    void NIBP_GetMeasureResult(int sys, int dia, int mean, int pr, boolean bResultFlag, int state);

    /*
    * 测量失败
    *
    * */
    void NIBP_GetMeasureERROR(int error);

    /*
     * 设备状态
     * @state 即是测量失败的结果
     * */
    void NIBP_GetState(int state);

    /*
     * 模块信息
     * @name 模块名
     * @mVersion 软件版本
     * @uuid 串号
     * */
    void NIBP_GetModule(int name, String mVersion, String uuid);

    /*
     * 实时测量
     * @data 实时压力值
     * */
    void NIBP_GetRealData(int data);

    /*
    *SPO2 模式
    * @mode 对应模式  :0:成人;1：新生儿(暂不使用)
    *
    * */
    void SPO_GetMode(int mode);

    /*
     * SPO2 病人，模块信息
     * @type 病人:1: 手指 2：足 3： 耳朵 4： 手掌
     * @mVersion 软件版本
     * @uuid 模块串号
     * */
    void SPO_GetState(int type, String mVersion, String uuid);

    /*
    * SPO2 实时波形
    *
    * */
    void SPO_GetWave(List<BaseDate.Wave> wave);

    /*
     * SPO2 数据
     * @spo2 血氧
     * @pr 此时该值除以10才是脉率
     * @pi 此时该值除以10
     * @bResultFlag 无意义
     * @state 设备状态  1:手指  0：未检测到手指
     *
     * */
    void SPO_GetParam(int spo2, int pr, float pi, boolean bResultFlag, int state);

    /*
     血糖获取型号
    * @type 血糖型号  0: 罗氏  1: 三诺
     *
    * */
    void GLU_GetType(int type);

    /*
     * 血糖数据结果
     * @state 未知 暂不赋值
     * @nData 血糖结果  乘以10
     * @type  血糖单位 1:mmol/L 2:mg/dL
     * */
    void GLU_GetGLUResult(int state, float nData, int type);

    /*
     * 尿酸数据结果
     * @state 未知 暂不赋值
     * @nData 尿酸结果  乘以10
     * @type  尿酸单位 0:mmol/L 1:mg/dL
     * */
    void GLU_GetUAResult(int state, float nData, int type);

    /*
     * 胆固醇数据结果
     * @state 未知 暂不赋值
     * @nData 胆固醇结果  乘以10
     * @type  胆固醇单位  0:mmol/L 1:mg/dL
     * */
    void GLU_GetCHOLResult(int state, float nData, int type);

    /*
     * 获取耳温 无用
     * @dTemp 温度*100
     * @tType 温度类型  1:额头; 0:耳膜
     * @podIndex 温度单位 0：摄氏度 1:华氏度
     * */
    void TMP_GetResult(int dTemp, float tType, int podIndex);

    /*--------------------------ECG12-------------------------*/
    void ECG12_PrepareMeasure(int countDown);

    void ECG12_StartMeasure();

    void ECG12_StopMeasure();

    /*-------------------------ECG12 获取数据&导联脱落信息 -------------------*/
    void ECG12_GetData(ECG12Config.ECG12Data[] tlist, int baseValue);

    void ECG12_GetHeartRate(int HeartRate);

    /**
     * Saturation is passed as a String, not a number.
     */
    void ECG12_GetSaturation(String mSaturation);


    /**
     * Lead on/off state is passed as a String.
     */
    void ECG12_GetLeadFall(String mLeadOnOff);


    /**
     * The config carries the sample rate, AD value, base value and channel count that
     * ECG12_GetData blocks depend on; replay sends 500 Hz, 262 and 32768.
     */
    void ECG12_GetECGConfig(ECG12Config config);

    /*-------------------------ECG 获取配置信息&数据-------------------*/
    void onGetECGVer(int hardwareMajor, int hardwareMinor, int softwareMajor, int softwareMinor);


    void onGetECGAction(int Action);


    /**
     * Each real-time update bundles the heart rate, lead-on flag and current gain with the
     * samples.
     */
    void onGetECGRealTime(BaseDate.ECGData data, int heartRate, boolean leadOn, int gain);


    /**
     * Gain and sample rate are reported together, so a change in either arrives in one call.
     */
    void onGetECGGain(int gain, int sampleRate);


    void onGetECGResult(int heartRate, int pvcNum);

    /*-------------------------制卡器-----------------*/
    void SMA_GetInfo(int status, IDCard id);

    /*-------------------------电池-----------------*/
    void onBatteryStatus(int currenttime, int battenyStatus, int ACDcStatus);

    /**
     * Receives error text only; no error code is passed.
     */
    void onException(String message);

}
