/*
 * Describes one download thread's part of a URL: a start and end position and how far it has
 * reached, together with the download id, file name, finish date and save path. It is a plain
 * holder with no checks, so nothing enforces start <= finished <= end. Callers that split a
 * download into ranges must keep those values ordered and consistent.
 */
package com.beltefen.adupsbrowser.downloadinfo;

public class ThreadInfo {
    /*下载的唯一Id*/
    private String id;
    /*下载的url*/
    private String url;
    /*文件名*/
    private String fileName;
    private long start; // 开始位置
    private long end; // 结束位置
    private long finished; // 完成位置
    /**
     * 下载完成的日期
     */
    private String finishedDate;

    public void setStart(long start)
    {
        this.start=start;
    }
    public void setId(String id)
    {
        this.id=id;
    }
    public ThreadInfo()
    {

    }
    /**
     * The arguments are ordered with finishedDate before the three positions, unlike the field
     * order. Because all three positions are longs, swapping them still compiles and silently
     * corrupts the range.
     */
    public ThreadInfo(String id, String url, String fileName,  String finishedDate, long start, long end, long finished) {
        this.id = id;
        this.url = url;
        this.fileName = fileName;
        this.finishedDate=finishedDate;
        this.start = start;
        this.end = end;
        this.finished = finished;
    }

    public String getId() {
        return id;
    }
    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    /**
     * downloadPath is declared after its accessors and is not a constructor parameter, so it stays
     * null until setDownloadPath is called.
     */
    private String downloadPath;
    public String getUrl() {
        return url;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFinished(long finished) {
        this.finished = finished;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getStart() {
        return start;
    }

    public void setFinishedDate(String finishedDate) {
        this.finishedDate = finishedDate;
    }

    public long getEnd() {
        return end;
    }
    public long getFinished() {
        return finished;
    }
    public String getFinishedDate() {
        return finishedDate;
    }

    /**
     * toString labels finishedDate as "date", so log output does not match the field name exactly.
     */
    @Override
    public String toString() {
        return "ThreadInfo{" +
                "id='" + id + '\'' +
                ", url='" + url + '\'' +
                ", fileName='" + fileName + '\'' +
                ", start=" + start +
                ", end=" + end +
                ", finished=" + finished +
                ", date='" + finishedDate + '\'' +
                ", downloadPath='" + downloadPath + '\'' +
                '}';
    }
}
