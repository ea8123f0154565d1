/*
 * Holds the state of one download as a Serializable bean: its id, source URL, file name, total
 * length, a progress value, bytes downloaded so far, finish date and save path, plus UI flags for
 * selection and pause. It has no logic beyond field access. The six-argument constructor fills in
 * identity, size, progress and date, while download length, path, selection count and the flags
 * keep their defaults until their setters are called. toString prints every field, which helps
 * when logging.
 */
package com.beltefen.adupsbrowser.downloadinfo;

import java.io.Serializable;

/**
 * Serializable lets instances go through standard Java serialization. Every field is a primitive
 * or a String, so no field needs custom handling.
 */
public class FileInfo implements Serializable{
    /*线程ID*/
    private String id;
    /*下载的url*/
    private String url;
    /*文件名*/
    private String fileName="";
    /*文件大小*/
    private long length;
    /*完成百分比*/
    private int finished;
    /*是否被选中*/
    private boolean isCheck=false;
    /*是否暂停*/
    private boolean isPause=false;
    /**
     * 已下载的文件大小
     */
    private long downloadLength;
    /**
     * 下载完成日期
     */
    private String finishedDate;
    /**
     *选中的item数目
     */
    private int selectedSize=0;
    /**
     * 下载文件的存储路径
     */
    private  String downloadPath;

    /**
     * The no-arg constructor leaves id, url, finishedDate and downloadPath null, all numbers at
     * zero and both flags false, so every value comes from the setters.
     */
    public FileInfo()
    {

    }
    /**
     * isCheck, isPause, downloadLength, selectedSize and downloadPath are not parameters here, so
     * callers must set them afterwards if they are needed.
     */
    public FileInfo(String id, String url, String fileName, long length, int finished, String finishedDate) {
        this.id = id;
        this.url = url;
        this.fileName = fileName;
        this.length = length;
        this.finished = finished;
        this.finishedDate=finishedDate;
    }

    public long getDownloadLength() {
        return downloadLength;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFinished() {
        return finished;
    }

    public String getFinishedDate() {
        return finishedDate;
    }

    public String getId() {
        return id;
    }

    public long getLength() {
        return length;
    }

    public int getSelectedSize() {
        return selectedSize;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public boolean isPause() {
        return isPause;
    }

    /**
     * The flags use isCheck/setCheck and isPause/setPause, so JavaBeans-style tools see properties
     * named check and pause, not isCheck and isPause.
     */
    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setDownloadLength(long downloadLength) {
        this.downloadLength = downloadLength;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFinished(int finished) {
        this.finished = finished;
    }

    public void setFinishedDate(String finishedDate) {
        this.finishedDate = finishedDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setPause(boolean pause) {
        isPause = pause;
    }

    /**
     * Nothing here ties selectedSize to isCheck. Any caller that stores a count keeps it in step
     * itself.
     */
    public void setSelectedSize(int selectedSize) {
        this.selectedSize = selectedSize;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "FileInfo{" +
                "id='" + id + '\'' +
                ", url='" + url + '\'' +
                ", fileName='" + fileName + '\'' +
                ", length=" + length +
                ", finished=" + finished +
                ", isCheck=" + isCheck +
                ", isPause=" + isPause +
                ", downloadLength=" + downloadLength +
                ", finishedDate='" + finishedDate + '\'' +
                ", selectedSize=" + selectedSize +
                ", downloadPath='" + downloadPath + '\'' +
                '}';
    }
}
