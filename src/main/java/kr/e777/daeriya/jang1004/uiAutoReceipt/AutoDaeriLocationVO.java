package kr.e777.daeriya.jang1004.uiAutoReceipt;

/**
 * A place found by the search, as listed in AutoReceiptCustomDialog. type 1 marks a keyword
 * result or the "not found" entry; the longitude is set as lon and read as lng.
 */
public class AutoDaeriLocationVO {
    private String title;
    private String subTitle;
    private String lat;
    private String lng;
    private int type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLon(String lon) {
        this.lng = lon;
    }

    public void setType(int type) {
        this.type = type;
    }
}
