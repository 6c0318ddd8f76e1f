/*
 * Holds an int upload status, a file URL and a list of Burst records; each Burst carries its own
 * id, fragment number, int status and MD5 string. The outer toString embeds the list through
 * List.toString, which calls Burst.toString for each element, so one call prints every fragment.
 * Int fields start at 0 until set, and the string and list fields start as null.
 */
package com.branefen.libaccount.http.entity.fileupload;

import com.branefen.libaccount.http.entity.CommonEntity;

import java.util.List;

public class FileBurstDetailEntity extends CommonEntity {
    //文件上传状态
    private int fileUploadStatus;
    private String fileUrl; //文件地址
    /**
     * The getter and setter pass the list reference through unchanged, so edits to the returned
     * list show up in this entity; it may be null.
     */
    private List<Burst> listFragmentDetail;

    public int getFileUploadStatus() {
        return fileUploadStatus;
    }

    public void setFileUploadStatus(int fileUploadStatus) {
        this.fileUploadStatus = fileUploadStatus;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public List<Burst> getListFragmentDetail() {
        return listFragmentDetail;
    }

    public void setListFragmentDetail(List<Burst> listFragmentDetail) {
        this.listFragmentDetail = listFragmentDetail;
    }

    @Override
    public String toString() {
        // With status 1 and nothing else set, this yields
        // FileBurstDetailEntity{fileUploadStatus=1, fileUrl='null', listFragmentDetail=null},
        // because concatenating null gives the text null.
        return "FileBurstDetailEntity{" +
                "fileUploadStatus=" + fileUploadStatus +
                ", fileUrl='" + fileUrl + '\'' +
                ", listFragmentDetail=" + listFragmentDetail +
                '}';
    }


    public static class Burst {

        private int id;
        //分片编号
        private int fragmentNum;
        //文件分片上传状态
        private int upStatus;
        private String fragmentMD5; //分片的MD5

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getFragmentNum() {
            return fragmentNum;
        }

        public void setFragmentNum(int fragmentNum) {
            this.fragmentNum = fragmentNum;
        }

        public int getUpStatus() {
            return upStatus;
        }

        public void setUpStatus(int upStatus) {
            this.upStatus = upStatus;
        }

        public String getFragmentMD5() {
            return fragmentMD5;
        }

        public void setFragmentMD5(String fragmentMD5) {
            this.fragmentMD5 = fragmentMD5;
        }

        @Override
        public String toString() {
            return "Burst{" +
                    "id=" + id +
                    ", fragmentNum=" + fragmentNum +
                    ", upStatus=" + upStatus +
                    ", fragmentMD5='" + fragmentMD5 + '\'' +
                    '}';
        }
    }
}
