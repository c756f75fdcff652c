/*
 * Subclasses the library's WXEntryActivity without overriding or adding anything.
 */
package com.elvivio.freeflow.wxapi;

public class WXEntryActivity extends
        cn.pelrito.ytcore.wxapi.WXEntryActivity {
}
