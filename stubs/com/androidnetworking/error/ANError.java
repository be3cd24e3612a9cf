// Stand-in for Fast Android Networking's request error.
package com.androidnetworking.error;

public class ANError extends Exception {
    public ANError(String detail) {
        super(detail);
    }

    public String getErrorDetail() {
        return getMessage();
    }
}
