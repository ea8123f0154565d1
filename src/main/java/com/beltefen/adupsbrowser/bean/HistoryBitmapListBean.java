/*
 * Serializable wrapper around a list of HistoryBitmapBean entries.
 */
package com.beltefen.adupsbrowser.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HistoryBitmapListBean implements Serializable {

  /**
   * Starts as an empty ArrayList, so getList returns a usable list before any setList call; the
   * field is public, so callers may also replace it directly.
   */
  public List<HistoryBitmapBean> list = new ArrayList<HistoryBitmapBean>();

  public List<HistoryBitmapBean> getList() {
    return list;
  }

  public void setList(List<HistoryBitmapBean> list) {
    this.list = list;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("HistoryBitmapListBean{list=");
    builder.append(list);
    builder.append("}");
    return builder.toString();
  }

}
