/*
 * Carries one booking as strings set by the caller; toString flattens all seven into one line.
 */
package kr.e777.daeriya.jang1004.uiAutoReceipt;

/**
 * One booking of the history list.
 */
public class AutoReceiptUsedVO {
    /**
     * id, time and payment have setters but no getters, so toString is the only place they are
     * read back.
     */
    private String id;
    private String state;
    private String date;
    private String time;
    private String startPoint;
    private String arrivePoint;
    private String payment;

    public void setId(String id) {
        this.id = id;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(String startPoint) {
        this.startPoint = startPoint;
    }

    public String getArrivePoint() {
        return arrivePoint;
    }

    public void setArrivePoint(String arrivePoint) {
        this.arrivePoint = arrivePoint;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    /**
     * The "data" extra of AutoReceiptHistoryDetail, which splits it on commas in this order.
     */
    @Override
    public String toString() {
        // Joined without escaping, so splitting on commas gives back seven parts only when no
        // field holds a comma; a null field is written as null, e.g. id 7 with nothing else set
        // gives 7,null,null,null,null,null,null.
        return id + "," + state + "," + date + "," + time + "," + startPoint + "," + arrivePoint + "," + payment;
    }
}
