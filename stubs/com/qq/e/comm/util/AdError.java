/* Stand-in for the GDT ad SDK (com.qq.e, not served here): the error that a failed load hands on. */
package com.qq.e.comm.util;

public class AdError {

    public static final int NO_AD = 5004;

    private final int errorCode;

    public AdError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
