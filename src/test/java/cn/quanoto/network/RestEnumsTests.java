/*
 * Checks that RestEnums.valuesOf matches the exact lower-case name and falls back to Native for
 * other casing or null.
 */
package cn.quanoto.network;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class RestEnumsTests {

    @Test
    void valuesOfFallsBackToNative() {
        assertEquals(RestEnums.OkHttp, RestEnums.valuesOf("okhttp"));
        assertEquals(RestEnums.Native, RestEnums.valuesOf("OkHttp"));
        assertEquals(RestEnums.Native, RestEnums.valuesOf(null));
    }
}
