/*
 * Serializable model of one posted card: the poster's profile, car brand and series, card image
 * and text, counters, and flags kept on the item for display state. Some fields are public with
 * getters, some are public with no accessors and are set directly, and the rest are private behind
 * getter and setter pairs. toString covers only part of the state.
 */
package com.branefen.libaccount.http.entity.travel;

import com.branefen.libaccount.http.entity.CommonEntity;

import java.io.Serializable;

public class ShineItemEntity extends CommonEntity implements Serializable {

    /**
     * A fixed UID keeps earlier serialized items readable after compatible changes; changing it
     * makes those items fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Starts at 2, unlike commentStatus, which starts at 0; the two are separate values and
     * setting one leaves the other unchanged.
     */
    private int curCommentStatus = 2;//评论评论的类别
    private String userImg;//用户头像
    private String userName;//用户昵称
    private int sex;//0男；1女
    private String birthday;
    private String brandLogo;//品牌logo
    private String carBrand;//"车品牌"
    private String carSeries;//"车型号"
    private String label;
    /**
     * These five fields are public and also have getters, so direct access and the getter read the
     * same value.
     */
    public String cardId;
    public String smailUrl;
    public String cardImg;
    public String content;
    public String pictId;
    private String userId;
    /**
     * These flags have no accessors and start false, so callers set and read them directly;
     * toString includes only hasGood and hasBoring.
     */
    public boolean hasGood = false;
    public boolean hasBoring = false;
    public boolean hasInform = false;
    public boolean hasShare = false;

    /**
     * loadPhoto and isLoadPhoto are two independent fields; setting one leaves the other false.
     */
    public boolean loadPhoto = false;
    private String sendCardTime;
    public boolean isLoadPhoto = false;
    /**
     * interestNum, boringNum and shareNum are ints that default to 0, while commentNum and the add
     * counters below are Strings, so callers must parse those before doing arithmetic.
     */
    private int interestNum; //有趣数量
    private int boringNum; //无聊数量
    private int shareNum;
    private int commentStatus;
    private int humanReviewStatus;
    private int subjectId;
    private String commentNum;//评论数量
    /**
     * Defaults to 0.0 when it is never set, so a caller that divides by it or scales with it must
     * handle zero.
     */
    private double pixelProportion;
    /**
     * Exposed through isCheck and setCheck; it defaults to false.
     */
    private boolean isCheck;
    /**
     * These three are Strings that stay null until set, unlike the int counters they sit beside.
     */
    private String addShareNum;
    private String addBoringNum;
    private String addInterestNum;


    public String getUserImg() {
        return userImg;
    }

    public void setUserImg(String userImg) {
        this.userImg = userImg;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBrandLogo() {
        return brandLogo;
    }

    public void setBrandLogo(String brandLogo) {
        this.brandLogo = brandLogo;
    }

    public String getCarBrand() {
        return carBrand;
    }

    public void setCarBrand(String carBrand) {
        this.carBrand = carBrand;
    }

    public String getCarSeries() {
        return carSeries;
    }

    public void setCarSeries(String carSeries) {
        this.carSeries = carSeries;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getSmailUrl() {
        return smailUrl;
    }

    public void setSmailUrl(String smailUrl) {
        this.smailUrl = smailUrl;
    }

    public String getCardImg() {
        return cardImg;
    }

    public void setCardImg(String cardImg) {
        this.cardImg = cardImg;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPictId() {
        return pictId;
    }

    public void setPictId(String pictId) {
        this.pictId = pictId;
    }

    /**
     * Labels the output ShineEntity and prints only the card fields plus hasGood and hasBoring.
     * Two items that differ only in user, car or counter fields therefore log identically.
     */
    @Override
    public String toString() {
        return "ShineEntity [cardId=" + cardId + ", smailUrl=" + smailUrl
                + ", cardImg=" + cardImg + ", content=" + content + ", pictId="
                + pictId + ", " + "localPhotoUrl=, hasGood="
                + hasGood + ", hasBoring=" + hasBoring + "]";
    }

    public String getSendCardTime() {
        return sendCardTime;
    }

    public void setSendCardTime(String sendCardTime) {
        this.sendCardTime = sendCardTime;
    }

    public int getInterestNum() {
        return interestNum;
    }

    public void setInterestNum(int interestNum) {
        this.interestNum = interestNum;
    }

    public int getBoringNum() {
        return boringNum;
    }

    public void setBoringNum(int boringNum) {
        this.boringNum = boringNum;
    }

    public int getShareNum() {
        return shareNum;
    }

    public void setShareNum(int shareNum) {
        this.shareNum = shareNum;
    }

    public int getCommentStatus() {
        return commentStatus;
    }

    public void setCommentStatus(int commentStatus) {
        this.commentStatus = commentStatus;
    }

    public double getPixelProportion() {
        return pixelProportion;
    }

    public void setPixelProportion(double pixelProportion) {
        this.pixelProportion = pixelProportion;
    }

    public int getCurCommentStatus() {
        return curCommentStatus;
    }

    /**
     * Overwrites the default of 2.
     */
    public void setCurCommentStatus(int curCommentStatus) {
        this.curCommentStatus = curCommentStatus;
    }

    public int getHumanReviewStatus() {
        return humanReviewStatus;
    }

    public void setHumanReviewStatus(int humanReviewStatus) {
        this.humanReviewStatus = humanReviewStatus;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * A boolean accessor pair named isCheck and setCheck, not getter and setter style.
     */
    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public String getAddShareNum() {
        return addShareNum;
    }

    public void setAddShareNum(String addShareNum) {
        this.addShareNum = addShareNum;
    }

    public String getAddBoringNum() {
        return addBoringNum;
    }

    public void setAddBoringNum(String addBoringNum) {
        this.addBoringNum = addBoringNum;
    }

    public String getAddInterestNum() {
        return addInterestNum;
    }

    /**
     * The value is stored as given, with no parsing, so any String, including null, is kept.
     */
    public void setAddInterestNum(String addIntrestNum) {
        this.addInterestNum = addIntrestNum;
    }
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
