/*
 * Groups praise data under one groupDate string, together with an int type that starts at 0, one
 * PersonInfoDetailPraiseEntityItem in carPraiseList and an ArrayList of them in shinePraiseList.
 * It declares Parcelable, and callers read and write its fields through the getters and setters.
 */
package com.branefen.libaccount.http.entity.person;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 我赞的数据按日期分类后的结果
 */
public class PersonInfoDetailPraiseItem implements Parcelable {

    private String groupDate;
    private int type = 0;//项目类型

    /**
     * Despite the List suffix, this field holds a single item, not a collection.
     */
    private PersonInfoDetailPraiseEntityItem carPraiseList;

    private ArrayList<PersonInfoDetailPraiseEntityItem> shinePraiseList;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getGroupDate() {
        return groupDate;
    }

    public void setGroupDate(String groupDate) {
        this.groupDate = groupDate;
    }

    public PersonInfoDetailPraiseEntityItem getCarPraiseList() {
        return carPraiseList;
    }

    public void setCarPraiseList(PersonInfoDetailPraiseEntityItem carPraiseList) {
        this.carPraiseList = carPraiseList;
    }

    public ArrayList<PersonInfoDetailPraiseEntityItem> getShinePraiseList() {
        return shinePraiseList;
    }

    public void setShinePraiseList(ArrayList<PersonInfoDetailPraiseEntityItem> shinePraiseList) {
        this.shinePraiseList = shinePraiseList;
    }


    @Override
    public int describeContents() {
        // Zero tells Android that the parcel content holds no file descriptors or other special
        // objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
