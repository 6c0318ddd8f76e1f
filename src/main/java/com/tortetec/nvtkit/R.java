package com.tortetec.nvtkit;

import java.sql.SQLException;

public class R extends SQLException {
    public R(String reason, String SQLState, int vendorCode) {
        super(reason,SQLState,vendorCode);
    }

    public R(String reason, String SQLState) {
        super(reason,SQLState);
    }

    public R(String reason) {
        super(reason);
    }

    public R() {

    }

    public R(Throwable cause) {
        super(cause);
    }

    public R(String reason, Throwable cause) {
        super(reason,cause);
    }

    public R(String reason, String sqlState, Throwable cause) {
        super(reason,sqlState,cause);
    }

    public R(String reason, String sqlState, int vendorCode, Throwable cause) {
        super(reason,sqlState,vendorCode,cause);
    }
}
