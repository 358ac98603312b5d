package app.codec;

import java.util.List;

import app.model.BleDataItem;
import app.model.BleResponse;
import app.model.KeyInfoResult;
import app.model.KeyInitResult;
import app.model.KeyNumberResult;
import app.model.LogEntry;
import app.model.SdkInitResult;

/**
 * LockBleClient 的结果回调：每个异步操作结束（成功、失败或超时）时调用其中一个方法，
 * 回调可能在定时器线程或主线程上执行。
 */
public interface BleCallback {

    void onSdkInit(BleResponse<SdkInitResult> response);

    void onConnect(BleResponse<Void> response);

    void onDisconnect(BleResponse<Void> response);

    void onKeyInit(BleResponse<KeyInitResult> response);

    /** 读钥匙信息（协议 1） */
    void onReadKey(BleResponse<BleDataItem> response);

    /** 读钥匙信息（协议 2） */
    void onReadKeyV2(BleResponse<KeyInfoResult> response);

    void onSetKeyTime(BleResponse<Void> response);

    void onInitLockCode(BleResponse<KeyNumberResult> response);

    /** 成功时锁编号在 data 中 */
    void onReadLockCode(BleResponse<String> response);

    /** 在线开锁（协议 1） */
    void onOpenLockOne(BleResponse<Void> response);

    /** 在线开锁（协议 2） */
    void onOpenLockTwo(BleResponse<Void> response);

    /** 关锁（协议 1） */
    void onCloseLockOne(BleResponse<Void> response);

    /** 关锁（协议 2） */
    void onCloseLockTwo(BleResponse<Void> response);

    /** 离线批量开锁授权 */
    void onOpenLockBatch(BleResponse<Void> response);

    void onReadLog(BleResponse<List<LogEntry>> response);

    void onSetOffline(BleResponse<Void> response);

    void onReportReady();
}
