/*
 * Subclass of BaseWXEntryActivity that adds no members and inherits all behaviour.
 */
package com.tencent.tmgp.dizugl.wxapi;

import com.tencent.msdk.weixin.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity {
}
