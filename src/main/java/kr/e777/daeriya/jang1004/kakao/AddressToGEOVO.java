package kr.e777.daeriya.jang1004.kakao;

import java.util.List;

/**
 * An address search's answer; x is the longitude and y the latitude.
 */
public class AddressToGEOVO {
    public List<Document> documents;

    public static class Document {
        public String addressName;
        public String x;
        public String y;
        public RoadAddress roadAddress;
    }

    public static class RoadAddress {
        public String buildingName;
    }
}
