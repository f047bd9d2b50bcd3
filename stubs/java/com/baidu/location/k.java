// Stand-in for the location SDK's client options (com.baidu.location.k). Not the SDK: it keeps
// the choices the client stand-in (e) acts on; the other switches are recorded only.
package com.baidu.location;

public final class k {
    boolean gps;
    String addrType = "";
    String coorType = "";
    int flags;

    /** Use GPS. */
    public void a() {
        gps = true;
    }

    /** Coordinate type. */
    public void a(String type) {
        coorType = type;
    }

    /** Address type: "all" asks for the address with the location. */
    public void b(String type) {
        addrType = type;
    }

    public void b() {
        flags |= 1;
    }

    public void c() {
        flags |= 2;
    }

    public void d() {
        flags |= 4;
    }

    public void e() {
        flags |= 8;
    }

    public void f() {
        flags |= 16;
    }
}
