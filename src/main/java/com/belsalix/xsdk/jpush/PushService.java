/*
 * Declares a JCommonService subclass for JPush that adds no behaviour.
 */
package com.belsalix.xsdk.jpush;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
