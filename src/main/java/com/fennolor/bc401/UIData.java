/*
 * Immutable record of one urine analysis result: the constructor sets every field and only getters
 * are exposed.
 */
package com.fennolor.bc401;

/**
 * 一条尿液分析记录
 */
public class UIData {
	private int id;
	private int user;
	private String time;
	/**
	 * Result fields below are kept as the strings passed in; nothing here parses or validates
	 * them.
	 */
	private int item;//项目数
	private String uro;
	private String bld;
	private String bil;
	private String ket;
	private String glu;
	private String pro;
	private String ph;
	private String nit;
	private String leu;
	private String sg;
	private String vc;

	/**
	 * Every argument is positional and most are Strings, so swapping two result values still
	 * compiles and only shows up as wrong data.
	 */
	public UIData(int id, int user, String time, int item, String uro, String bld, String bil, String ket,
			String glu, String pro, String ph, String nit, String leu, String sg, String vc) {
		this.id = id;
		this.user = user;
		this.time = time;
		this.item = item;
		this.uro = uro;
		this.bld = bld;
		this.bil = bil;
		this.ket = ket;
		this.glu = glu;
		this.pro = pro;
		this.ph = ph;
		this.nit = nit;
		this.leu = leu;
		this.sg = sg;
		this.vc = vc;
	}

	public int getId() {
		return id;
	}

	public int getUser() {
		return user;
	}

	public String getTime() {
		return time;
	}

	public int getItem() {
		return item;
	}

	public String getUro() {
		return uro;
	}

	public String getBld() {
		return bld;
	}

	public String getBil() {
		return bil;
	}

	public String getKet() {
		return ket;
	}

	public String getGlu() {
		return glu;
	}

	public String getPro() {
		return pro;
	}

	public String getPh() {
		return ph;
	}

	public String getNit() {
		return nit;
	}

	public String getLeu() {
		return leu;
	}

	public String getSg() {
		return sg;
	}

	public String getVc() {
		return vc;
	}
}
