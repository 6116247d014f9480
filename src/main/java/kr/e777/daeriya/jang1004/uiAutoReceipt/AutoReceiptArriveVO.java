package kr.e777.daeriya.jang1004.uiAutoReceipt;

/**
 * A destination: a row of the arrive-set table (arrive_type "1" home, "2" bookmark) or an entry
 * of the server's recent list. selected is the row's checkbox on the list screens.
 */
public class AutoReceiptArriveVO {
    private int _id;
    private String address;
    private String lat;
    private String lng;
    private String arrive_type;
    private boolean selected;
    private String cb;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getArrive_type() {
        return arrive_type;
    }

    public void setArrive_type(String arrive_type) {
        this.arrive_type = arrive_type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The checkbox's own text; the address stands beside it.
     */
    public String getCb() {
        return cb;
    }
}
