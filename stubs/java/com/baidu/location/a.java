// Stand-in for the location SDK's location result (com.baidu.location.a), which cannot be had
// here. Not the SDK: it carries what Android's LocationManager and Geocoder report. Only the
// members the app calls are present.
package com.baidu.location;

public final class a {
    /** The address parts; a part not known is "". */
    public static final class Address {
        /** Province. */
        public String a = "";
        /** City. */
        public String b = "";
        /** Whole address line. */
        public String g = "";
    }

    public final Address b = new Address();
    String time = "";
    int errorCode = 62;
    double latitude;
    double longitude;
    float radius;
    float speed;
    int satellites;

    /** Time of the fix. */
    public String a() {
        return time;
    }

    /** Latitude. */
    public double b() {
        return latitude;
    }

    /** Longitude. */
    public double c() {
        return longitude;
    }

    /** Speed in km/h. */
    public float d() {
        return speed;
    }

    /** Accuracy radius in metres. */
    public float e() {
        return radius;
    }

    /** 61: satellite fix, 161: network fix, 62: no fix. */
    public int f() {
        return errorCode;
    }

    /** Satellites used. */
    public int g() {
        return satellites;
    }

    /** Whether points of interest came with the result: this stand-in reports none. */
    public boolean h() {
        return false;
    }

    /** Points of interest. */
    public String i() {
        return "";
    }
}
