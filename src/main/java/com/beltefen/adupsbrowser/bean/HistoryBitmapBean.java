package com.beltefen.adupsbrowser.bean;

import java.io.Serializable;

/**
 * Element type of HistoryBitmapListBean; nothing reads or writes its contents yet.
 */
public class HistoryBitmapBean implements Serializable {
}
