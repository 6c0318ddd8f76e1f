/*
 * Extends CommonEntity by grouping four nested objects (basic info, car, detail and mileage) with
 * two balance values. Each accessor pair only stores or returns the reference, so nested objects
 * are shared with callers rather than copied.
 */
package com.branefen.libaccount.http.entity.acountdata;

import com.branefen.libaccount.http.entity.CommonEntity;

public class MineMessageAllEntity extends CommonEntity
{
    private MineInfoEntity info;    //基本信息
    private MineCarEntity car;  //车辆信息
    private MineDetailEntity detail;    //详细信息
    private MineMileageEntity mileage;  //里程信息
    /**
     * totalJiFen is a boxed Integer that is null when absent, while dcoin is held as a String, so
     * the two balances need different handling when shown or compared.
     */
    private Integer totalJiFen; //剩余积分
    private String dcoin;   //剩余D币

    public MineInfoEntity getInfo()
    {
        return info;
    }

    public void setInfo(MineInfoEntity info) {
        this.info = info;
    }

    public MineCarEntity getCar()
    {
        return car;
    }

    public void setCar(MineCarEntity car) {
        this.car = car;
    }

    public MineDetailEntity getDetail() {return detail;}

    public void setDetail(MineDetailEntity detail) {this.detail = detail;}

    public MineMileageEntity getMileage()
    {
        return mileage;
    }

    public void setMileage(MineMileageEntity mileage)
    {
        this.mileage = mileage;
    }

    public Integer getTotalJiFen() {
        return totalJiFen;
    }

    public void setTotalJiFen(Integer totalJiFen) {
        this.totalJiFen = totalJiFen;
    }

    public String getDcoin() {
        return dcoin;
    }

    public void setDcoin(String dcoin) {
        this.dcoin = dcoin;
    }
}
