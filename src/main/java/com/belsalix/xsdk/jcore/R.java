package com.belsalix.xsdk.jcore;

public final class R {

    private R() {}
}
