package com.peltabex.office_attendance.model_classes;

import java.io.Serializable;

/**
 * The introduction pages sent at start-up: the pages as a JSON array text, their count and
 * whether the skip button and the pages are shown every time. Travels in an Intent extra.
 */
public class FirstPageData implements Serializable {
    String response;
    String pages;
    String isSkipButtonShow;
    String isShowAllTime;

    public FirstPageData(String response, String pages, String isSkipButtonShow, String isShowAllTime) {
        this.response = response;
        this.pages = pages;
        this.isSkipButtonShow = isSkipButtonShow;
        this.isShowAllTime = isShowAllTime;
    }

    public String getResponse() {
        return response;
    }

    public String getPages() {
        return pages;
    }

    public String getIsSkipButtonShow() {
        return isSkipButtonShow;
    }

    public String getIsShowAllTime() {
        return isShowAllTime;
    }
}
