package app.codec;

/**
 * LockBleClient 的收发日志监听。
 */
public interface BleLogListener {

    enum LogType {
        /** 写入特征值的一个分包（密文） */
        SEND_DATA,
        /** 通知收到的一段数据（密文） */
        RECEIVE_DATA,
        /** 发送前的明文帧 */
        SEND_PACKAGE,
        /** 解析后的明文帧 */
        RECEIVED_PACKAGE
    }

    void onLog(LogType type, String log);
}
