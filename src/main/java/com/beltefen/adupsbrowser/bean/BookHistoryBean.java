/*
 * Holds one browsing history or bookmark entry as a serializable bean: page title, address, a time
 * string, two icon address strings and flags for bookmark, home and selection state. Each field is
 * set and read only through plain accessors, and none of them checks or changes its value, so
 * fields stay null or false until a caller sets them.
 */
package com.beltefen.adupsbrowser.bean;

import java.io.Serializable;

public class BookHistoryBean implements Serializable {

  private String title;
  private String url;
  /**
   * Starts false so a new entry is unselected; inside this class only setSelect changes it.
   */
  private boolean isSelect = false;
  private String dataTime;
  private boolean isBookMarks;
  private boolean isHome;
  private String hostUrlIcon;
  private String urlIcon;

  public String getDataTime() {
    return dataTime;
  }

  public String getHostUrlIcon() {
    return hostUrlIcon;
  }

  public String getTitle() {
    return title;
  }

  public String getUrl() {
    return url;
  }

  public String getUrlIcon() {
    return urlIcon;
  }

  public boolean isBookMarks() {
    return isBookMarks;
  }

  public boolean isHome() {
    return isHome;
  }

  public boolean isSelect() {
    return isSelect;
  }

  public void setBookMarks(boolean isBookMarks) {
    this.isBookMarks = isBookMarks;
  }

  public void setDataTime(String dataTime) {
    this.dataTime = dataTime;
  }

  public void setHome(boolean isHome) {
    this.isHome = isHome;
  }

  public void setHostUrlIcon(String hostUrlIcon) {
    this.hostUrlIcon = hostUrlIcon;
  }

  public void setSelect(boolean isSelect) {
    this.isSelect = isSelect;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setUrlIcon(String urlIcon) {
    this.urlIcon = urlIcon;
  }

  /**
   * Lists the fields in declaration order, with string fields in single quotes; a null field
   * prints as null because StringBuilder.append writes null that way.
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("BookHistoryBean{title='");
    builder.append(title);
    builder.append("', url='");
    builder.append(url);
    builder.append("', isSelect=");
    builder.append(isSelect);
    builder.append(", dataTime='");
    builder.append(dataTime);
    builder.append("', isBookMarks=");
    builder.append(isBookMarks);
    builder.append(", isHome=");
    builder.append(isHome);
    builder.append(", hostUrlIcon='");
    builder.append(hostUrlIcon);
    builder.append("', urlIcon='");
    builder.append(urlIcon);
    builder.append("'}");
    return builder.toString();
  }
}
