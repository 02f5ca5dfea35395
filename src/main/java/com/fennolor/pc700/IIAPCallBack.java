package com.fennolor.pc700;

/**
 * @ClassName: IIAPCallBack.java
 * @Description: IAP升级回调接口
 */
public interface IIAPCallBack {
    /**
     * 进入Bootloader模式,需要手动关机开机进入Bootloader模式
     */
    void onIAP_enter();

    /**
     * 启动完成
     */
    void onIAP_start();

    /**
     * 正在编程中...
     */
    void onIAP_programing(int i);

    /**
     * reslut = 升级工程校验是否成功
     */
    void onIAP_check(String result);

    /**
     * 升级完成，用户请结束界面
     */
    void onIAP_end();

    /**
     * 获取检测模块软件版本
     *
     * @param m_Major  软件版本主码
     * @param m_Minor  软件版本次码
     * @param m_Module 模块
     */
    void onIAP_version(int m_Major, int m_Minor, byte m_Module);


}
