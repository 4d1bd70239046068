package com.almelix.gkp.logic;

import com.valnovan.library.logic.LibraryNotifyMgr;

/**
 * 通知管理
 */
public class NotifyMgr extends LibraryNotifyMgr {
}
