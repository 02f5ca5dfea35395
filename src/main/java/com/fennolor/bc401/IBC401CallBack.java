/*
 * Events that AnalyseData.analyse raises, one per decoded reply type; onGetAllData receives a list
 * that is cleared after it returns.
 */
package com.fennolor.bc401;

import com.fennolor.base.IBaseCallBack;

import java.util.List;

public interface IBC401CallBack extends IBaseCallBack{
	void onDevAck();
	void onSynTimeSuccess();
	void onReadTime(String time);
	void onDevStartMeasure();
	void onDelDataSuccess();
	void onGetOneData(UIData uiData);
	void onGetAllData(List<UIData> uiList);
	void onException(String message);
}
