package kr.e777.daeriya.jang1004.kakao;

import java.util.List;

/**
 * A keyword search's answer; x is the longitude and y the latitude.
 */
public class KeywordVO {
    public List<Document> documents;

    public static class Document {
        public String placeName;
        public String addressName;
        public String roadAddressName;
        public String x;
        public String y;
    }
}
