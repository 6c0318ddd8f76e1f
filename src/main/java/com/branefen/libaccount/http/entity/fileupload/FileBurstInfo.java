/*
 * Holds one burst of a file being uploaded. MD5.getFileBurstData creates it with the index and
 * needUpload true, then sets data, sets size to the data length and sets token to the hex MD5 of
 * data; until then data and token are null and size is 0.
 */
package com.branefen.libaccount.http.entity.fileupload;

/**
 * 文件分片：序号、是否还需上传、数据、长度与分片 MD5
 */
public class FileBurstInfo {

    private int index;
    private boolean needUpload;
    private byte[] data;
    private double size;
    private String token;

    public FileBurstInfo(int index, boolean needUpload) {
        this.index = index;
        this.needUpload = needUpload;
    }

    public int getIndex() {
        return index;
    }

    public boolean isNeedUpload() {
        return needUpload;
    }

    public void setNeedUpload(boolean needUpload) {
        this.needUpload = needUpload;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        // Leaves out data and token, so logging a burst never prints its bytes.
        return "FileBurstInfo{index=" + index + ", needUpload=" + needUpload + ", size=" + size + "}";
    }
}
