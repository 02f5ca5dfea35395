/*
 * Mutable holder for identity card fields, filled through setters and read through getters; each
 * field stays null until its setter is called.
 */
package com.fennolor.pc700;

/**
 * 身份证信息
 */
public class IDCard {
    private String name;
    private String sex;
    private String nation;
    /**
     * Birthday and the validity begin and end dates are plain strings; no format or range is
     * checked here.
     */
    private String birthday;
    private String address;
    private String IDCardNo;
    private String grantDept;
    private String userLifeBegin;
    private String userLifeEnd;
    private byte[] wlt;//照片

    public String getName() {
        return name;
    }

    /**
     * Setters store whatever is passed, including null or empty strings, without checks.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIDCardNo() {
        return IDCardNo;
    }

    public void setIDCardNo(String IDCardNo) {
        this.IDCardNo = IDCardNo;
    }

    public String getGrantDept() {
        return grantDept;
    }

    public void setGrantDept(String grantDept) {
        this.grantDept = grantDept;
    }

    public String getUserLifeBegin() {
        return userLifeBegin;
    }

    public void setUserLifeBegin(String userLifeBegin) {
        this.userLifeBegin = userLifeBegin;
    }

    public String getUserLifeEnd() {
        return userLifeEnd;
    }

    public void setUserLifeEnd(String userLifeEnd) {
        this.userLifeEnd = userLifeEnd;
    }

    public byte[] getWlt() {
        return wlt;
    }

    /**
     * Keeps the array reference itself rather than a copy, so the caller and this object share the
     * bytes, and getWlt hands out that same array.
     */
    public void setWlt(byte[] wlt) {
        this.wlt = wlt;
    }
}
