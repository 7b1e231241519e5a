package com.belsalix.xsdk;

/**
 * The event id list an analytics plugin hands out through getEventIdList().
 */
public class AnalyticsEventId {
}
