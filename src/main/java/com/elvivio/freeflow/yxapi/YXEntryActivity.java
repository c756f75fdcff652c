/*
 * Subclasses the library's YXBaseActivity without overriding or adding anything.
 */
package com.elvivio.freeflow.yxapi;

import cn.pelrito.ytcore.yxapi.YXBaseActivity;

public class YXEntryActivity extends YXBaseActivity {}
