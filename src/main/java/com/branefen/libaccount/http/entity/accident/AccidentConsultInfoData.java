/*
 * Carries the consultation details for an accident as eight independent string fields: a counselor
 * name and image URL, plus a merchant's coordinates, name, address, city and collision phone
 * number. No field is checked or converted; each setter stores its argument as given, including
 * null, and each getter returns it unchanged.
 */
package com.branefen.libaccount.http.entity.accident;

public class AccidentConsultInfoData {

    private String counselorName;
    /**
     * The accessors for this field use the same spelling, setCounserlorImageUrl and
     * getCounserlorImageUrl.
     */
    private String counserlorImageUrl;
    /**
     * Longitude and latitude are kept as strings, so callers that need numbers must parse them and
     * handle null or malformed text themselves.
     */
    private String merchantLng;
    private String merchantLat;
    private String merchantName;
    private String merchantAddress;
    private String collisionPhone;
    private String merchantCity;

    public void setCounselorName(String counselorName) {
        this.counselorName = counselorName;
    }

    public void setCounserlorImageUrl(String counserlorImageUrl) {
        this.counserlorImageUrl = counserlorImageUrl;
    }

    public void setMerchantLng(String merchantLng) {
        this.merchantLng = merchantLng;
    }

    public void setMerchantLat(String merchantLat) {
        this.merchantLat = merchantLat;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setMerchantAddress(String merchantAddress) {
        this.merchantAddress = merchantAddress;
    }

    public void setCollisionPhone(String collisionPhone) {
        this.collisionPhone = collisionPhone;
    }

    public String getCounselorName() {
        return counselorName;
    }

    public String getCounserlorImageUrl() {
        return counserlorImageUrl;
    }

    public String getMerchantLng() {
        return merchantLng;
    }

    public String getMerchantLat() {
        return merchantLat;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getMerchantAddress() {
        return merchantAddress;
    }

    public String getCollisionPhone() {
        return collisionPhone;
    }

    /**
     * merchantCity's accessors come after the others but work the same way, a plain read and
     * write.
     */
    public String getMerchantCity() {
        return merchantCity;
    }

    public void setMerchantCity(String merchantCity) {
        this.merchantCity = merchantCity;
    }
}
