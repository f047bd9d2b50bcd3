// Stand-in for the location SDK's listener interface (com.baidu.location.c): a(...) receives a
// location, b(...) a point-of-interest result.
package com.baidu.location;

public interface c {
    void a(a location);

    void b(a location);
}
