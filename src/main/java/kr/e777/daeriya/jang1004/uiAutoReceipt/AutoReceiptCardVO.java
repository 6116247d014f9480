/*
 * Holds one stored payment card as plain fields that the caller fills and reads, with no
 * validation or formatting.
 */
package kr.e777.daeriya.jang1004.uiAutoReceipt;

/**
 * A payment card as stored in the card table.
 */
public class AutoReceiptCardVO {
    /**
     * Zero until set_id is called, since int fields default to zero.
     */
    private int _id;
    /**
     * Every String field starts null, so each getter returns null until its setter has run.
     */
    private String cardName;
    private String cardNumber;
    /**
     * Month and year stay strings exactly as given, so leading zeros survive and no range is
     * checked.
     */
    private String cardMonth;
    private String cardYear;
    private String cardEmail;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardMonth() {
        return cardMonth;
    }

    public void setCardMonth(String cardMonth) {
        this.cardMonth = cardMonth;
    }

    public String getCardYear() {
        return cardYear;
    }

    public void setCardYear(String cardYear) {
        this.cardYear = cardYear;
    }

    public String getCardEmail() {
        return cardEmail;
    }

    public void setCardEmail(String cardEmail) {
        this.cardEmail = cardEmail;
    }
}
