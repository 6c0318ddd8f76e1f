/*
 * Mutable bean describing one local audio file: its path, display title, file name and an int id
 * for its cover image.
 */
package com.branefen.aicar.model;

public class LocalMusicInfo {

    /*本地音乐文件路径*/
    private String path;
    /*音频名称*/
    private String title;
    /*文件名称*/
    private String fileName;
    /*音频图片*/
    private int coverResId;

    public LocalMusicInfo() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getCoverResId() {
        return coverResId;
    }

    public void setCoverResId(int coverResId) {
        this.coverResId = coverResId;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null field prints as 'null', and the
        // label reads LocalMusicInfoBean rather than the class name.
        return "LocalMusicInfoBean{" +
                "path='" + path + '\'' +
                ", title='" + title + '\'' +
                ", fileName='" + fileName + '\'' +
                ", coverResId=" + coverResId +
                '}';
    }
}
