/*
 * Drives a Bluetooth LE lock over GATT. Each public request checks that the client is idle and
 * linked, stores its inputs in shared fields, starts a timeout and writes an encoded frame. The
 * reply arrives as notifications and either finishes the operation or continues it. The single
 * state field links these steps: startTimeout sets it, the notification handler acts only on a
 * reply whose command fits it, and notifyResult or the timer task returns it to STATE_IDLE while
 * making exactly one BleCallback call. Outgoing frames are encoded with secretKey and written in
 * 20-byte chunks. Incoming chunks are joined until a chunk ends with 0x7E 0x7E. init must succeed
 * before connect, and connect before any other request.
 */
package app.codec;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import javax.crypto.Cipher;

import app.model.BleResponse;
import app.model.BleDataItem;
import app.model.KeyInfoResult;
import app.model.KeyInitResult;
import app.model.KeyNumberResult;
import app.model.LogEntry;
import app.model.SdkInitResult;

/**
 * 核心蓝牙客户端：连接、发现 GATT 服务、分包收发与解析、超时重试、状态机，以及开锁/关锁/批量开锁/读钥匙/读日志/初始化等接口。
 */
public class LockBleClient {

    private final String prefix = "";
    private int authState = 0;   // 0:未初始化 1:初始化通过 -1:蓝牙不可用
    private int linkState = 0;   // 0/-1:断开 1:已连接

    private int protocolVersion = 1;  // 1 或 2，连接时按设备名判断
    /**
     * Set only by connect, which first clears it. It changes how a protocol-2 key read computes
     * capacity: the raw byte is used instead of the scaled value.
     */
    public boolean legacyMode = false;

    /** BLE 操作状态机：每个状态表示当前等待的异步响应 */
    public enum LockState {
        STATE_IDLE,
        STATE_CONNECT,
        STATE_DISCONNECT,
        STATE_INITKEY,
        STATE_READKEY,
        STATE_SETKEYTIME,
        STATE_RESETKEYSECRET,
        STATE_INITLOCKCODE,
        STATE_OPENLOCKONE,
        STATE_READLOCKECODE,
        STATE_OPENLOCKTWO,
        STATE_OPENLOCKBATCH,
        STATE_READLOG,
        STATE_REMOVELOG,
        STATE_SETOFFLINE,
        STATE_READLOCKECODE_2,
        STATE_CLOSELOCKONE,
        STATE_CLOSELOCKTWO
    }
    /**
     * The operation whose reply is awaited. The main-thread reply handler, the Timer thread and
     * the public methods all read and write this field. Any value other than STATE_IDLE makes
     * every public request except connect fail at once.
     */
    private LockState state = LockState.STATE_IDLE;
    /**
     * Text handed to the next result callback. notifyResult stores its argument here, and the
     * timer task overwrites it before building a failure response.
     */
    private String message = "";
    private BleLogListener listener;

    // 业务密钥（初始化时从 app 接收）
    private byte[] secretKey = new byte[4];

    // 锁标识
    private byte[] lockId = new byte[4];

    // 会话密钥（初始化时置为 00 00 00 01，读钥匙/初始化钥匙应答中更新）
    private byte[] sessionKey = new byte[4];

    // 缓存变量
    private byte[] newSecret = new byte[4];
    private byte[] lockCode = new byte[4];
    private byte[] userKey = new byte[8];
    private byte[] newLockCode = new byte[4];
    private byte[] challenge = new byte[8];
    /**
     * Holds notification chunks until a full frame has arrived. 1024 bytes is the largest frame
     * accepted; a chunk that would overflow it throws away everything gathered so far.
     */
    private byte[] receiveBuffer = new byte[1024];
    /**
     * Number of valid bytes in receiveBuffer. It is reset on a chunk starting with 0x7E, on
     * overflow, and after each complete frame.
     */
    private int receiveLength = 0;
    /**
     * The BCD time sent by setKeyTime, kept so that the 0x34 reply can be checked against it. The
     * check compares 6 bytes.
     */
    private byte[] keyTime = new byte[6];
    /**
     * The BCD end time sent in the offline frame. The 0x87 reply must echo its first 5 bytes. Both
     * setOffline and the batch-open methods fill it.
     */
    private byte[] offlineTime = new byte[5];

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter adapter;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;  // 写特征值
    private BluetoothDevice device;
    private Context context;

    // 日志格式化
    private static final SimpleDateFormat logTimeFormat = new SimpleDateFormat("");
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("");

    /**
     * Receives every operation result. No path checks it for null, so the constructor must be
     * given a non-null callback.
     */
    private BleCallback callback;
    private Timer timer;
    private BlePacket pendingPacket;  // 待重发的帧（用于超时重试）
    private int retryCount = 0;
    private KeyInitResult initKey;
    private BleDataItem readKey;
    private KeyInfoResult readKeyV2;
    private String lockCodeText = "";
    /**
     * Frames prepared by a batch open, sent one at a time as the lock acknowledges each.
     * batchIndex is the position of the frame last sent.
     */
    private List<BlePacket> batchPackets = new ArrayList<>();
    private int batchIndex = 0;

    // 日志读取缓存
    private List<LogEntry> logEntries = new ArrayList<>();

    /**
     * Only stores the result callback. init must still run to set the context, the Bluetooth
     * manager and authState before connect can do anything.
     */
    public LockBleClient(BleCallback callback) {
        this.callback = callback;
    }

    /**
     * Decodes Base64 text into PKCS#8 bytes and builds an RSA private key from them. Malformed
     * text or a non-RSA key throws, and init catches that and reports the failure.
     */
    private java.security.PrivateKey parsePrivateKey(String b64) throws Exception {
        byte[] bytes = Base64.decode(b64, Base64.DEFAULT);
        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(bytes);
        KeyFactory kf = KeyFactory.getInstance("RSA");
        return kf.generatePrivate(spec);
    }

    /**
     * 清理 pending 状态（停止定时器、清 pendingPacket、重置 RetryCount 和 State）
     */
    private void clearPending() {
        // Clears the retry packet and count before returning to idle, so a later timer firing or
        // reply cannot resend the old frame. Timer.cancel may be called from inside the timer task
        // itself, which is how the timeout paths end.
        pendingPacket = null;
        retryCount = 0;
        state = LockState.STATE_IDLE;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    // ========== GATT 回调 ==========

    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        // Each notification value is posted to a new Handler on the main looper, so frame joining,
        // parsing and the state-driven replies all run on the main thread in arrival order. The
        // Binder callback thread only copies the bytes into a Message.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Handler handler = new Handler(context.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    byte[] data = msg.getData().getByteArray("");
                    if (data == null || data.length == 0) {
                        return;
                    }
                    // A chunk that starts with 0x7E is taken as the start of a new frame. Any
                    // half-built frame is dropped before this chunk is appended.
                    if (data[0] == 126) {  // 帧头 0x7E：重置接收缓冲区
                        receiveLength = 0;
                    }
                    if (listener != null)
                        listener.onLog(BleLogListener.LogType.RECEIVE_DATA, ProtocolUtil.toHexWithSeparator(data, " "));
                    log("", ProtocolUtil.toHexWithSeparator(data, " "));

                    // 分次接收数据，拼接起来
                    int length = data.length;
                    // Overflow check. With 1010 bytes buffered and a 20-byte chunk, 1030 > 1024,
                    // so the buffer is emptied and the chunk dropped. The frame is lost and the
                    // operation can only end by timeout.
                    if (receiveLength + length > receiveBuffer.length) {
                        receiveLength = 0;
                        return;
                    }
                    // Appends the chunk after the bytes already gathered. For example, chunks of
                    // 20, 20 and 7 bytes make a 47-byte frame.
                    System.arraycopy(data, 0, receiveBuffer, receiveLength, length);
                    receiveLength += length;

                    // 检查是否接收完毕（最后两个字节是 0x7E 0x7E）
                    if (length > 1
                            && data[length - 2] == 126
                            && data[length - 1] == 126) {
                        // The frame ends when the current chunk's last two bytes are both 0x7E;
                        // the length > 1 test keeps the index length - 2 valid. Only the bytes
                        // gathered so far are copied out, not the whole 1024-byte buffer.
                        byte[] frameData = new byte[receiveLength];
                        System.arraycopy(receiveBuffer, 0, frameData, 0, receiveLength);
                        // parseFrame decodes the joined bytes with the current secretKey and
                        // returns null for a frame it rejects. In that case the frame is dropped,
                        // but receiveLength has already been reset, so the next chunk starts
                        // fresh.
                        BlePacket packet = PacketFactory.parseFrame(frameData, secretKey);
                        receiveLength = 0;
                        if (null == packet)
                            return;
                        byte[] payload = packet.getPayload();
                        // Checks the payload length before any handler indexes into it. A reply
                        // shorter than minPayloadLength for its command is ignored silently rather
                        // than throwing ArrayIndexOutOfBoundsException, and the timer still runs.
                        if ((payload == null ? 0 : payload.length) < minPayloadLength(packet.getCommand()))
                            return;
                        if (listener != null)
                            listener.onLog(BleLogListener.LogType.RECEIVED_PACKAGE, ProtocolUtil.toHexWithSeparator(packet.getRaw(), " "));
                        log("", ProtocolUtil.toHexWithSeparator(packet.getRaw(), " "));
                        // Each case acts only when state matches the request that expects it, so
                        // late or unsolicited replies are ignored. Command values above 0xFF are
                        // handled as error replies: each one ends the matching operation with the
                        // text from describeError for payload byte 0.
                        switch (packet.getCommand()) {
                            case 0x09: {
                                // Key-read reply. Its first 4 payload bytes become the new
                                // sessionKey, which later batch, log and key-time frames use.
                                if (state == LockState.STATE_READKEY) {
                                    sessionKey[0] = packet.getPayload()[0];
                                    sessionKey[1] = packet.getPayload()[1];
                                    sessionKey[2] = packet.getPayload()[2];
                                    sessionKey[3] = packet.getPayload()[3];
                                    if (protocolVersion == 1) {
                                        readKey = new BleDataItem();
                                        readKey.setKeyHex(ProtocolUtil.toHexWithSeparator(sessionKey, ""));
                                        // Capacity is (byte 6 + 1) × 25. For example, byte 6 = 3
                                        // gives (3 + 1) × 25 = 100.
                                        readKey.setCapacity((packet.getPayload()[6] + 1) * 25);
                                        byte[] endDateBuf = new byte[6];
                                        System.arraycopy(packet.getPayload(), 7, endDateBuf, 0, 6);
                                        readKey.setExpiry(ProtocolUtil.parseBcdDate(packet.getPayload(), 7, 13));
                                        readKey.setStartHex(formatNibbles(packet.getPayload()[13]));
                                        readKey.setEndHex(formatNibbles(packet.getPayload()[14]));
                                        notifyResult(1, "");
                                    } else {
                                        readKeyV2 = new KeyInfoResult();
                                        readKeyV2.setKeyHex(ProtocolUtil.toHexWithSeparator(sessionKey, ""));
                                        // The payload[4] flags are tested as bits: 0x80 selects
                                        // flag A and 0x08 selects flag B, each independently of
                                        // the other.
                                        boolean isCentralFlag = ((int) packet.getPayload()[4] & 0x80) == 0x80;
                                        if (isCentralFlag) {
                                            readKeyV2.setFlagA("");
                                        } else {
                                            readKeyV2.setFlagA("");
                                        }
                                        boolean isLocalFlag = (packet.getPayload()[4] & 0x08) == 0x08;
                                        if (isLocalFlag) {
                                            readKeyV2.setFlagB("");
                                        } else {
                                            readKeyV2.setFlagB("");
                                        }
                                        int capacity = legacyMode ? (int) packet.getPayload()[6] : (packet.getPayload()[6] + 1) * 25;
                                        if (readKey != null) {
                                            readKey.setCapacity(capacity);
                                        }
                                        // The date and the two nibble fields need payload indices
                                        // 7 through 14, so they are filled only when the payload
                                        // has at least 15 bytes. minPayloadLength only ensures 7
                                        // bytes for protocol 2.
                                        if (packet.getPayload().length >= 15) {
                                            readKeyV2.setStartTime(ProtocolUtil.parseBcdDate(packet.getPayload(), 7, 13));
                                            readKeyV2.setStatusHex(formatNibbles(packet.getPayload()[13]));
                                            readKeyV2.setModeHex(formatNibbles(packet.getPayload()[14]));
                                        }
                                        notifyResult(1, "");
                                    }
                                }
                                break;
                            }
                            // Key-check reply during a lock-code change. Payload bytes 4 to 11
                            // must equal the 8-byte challenge before the init-lock-code frame is
                            // sent.
                            case 0x83: {
                                if (state == LockState.STATE_INITLOCKCODE) {
                                    if (ProtocolUtil.regionMatches(challenge, 0, packet.getPayload(), 4, 8)) {
                                        BlePacket sendPacket = PacketFactory.buildInitLockCode(lockCode, newLockCode, userKey);
                                        // The new frame replaces the retry packet and resets the
                                        // count, so later timer firings resend this step instead
                                        // of the earlier one.
                                        pendingPacket = sendPacket;
                                        retryCount = 0;
                                        sendPacket(sendPacket);
                                    } else {
                                        notifyResult(-1, "");
                                    }
                                }
                                break;
                            }
                            case 0x85: {
                                if (state == LockState.STATE_INITLOCKCODE) {
                                    // Init-lock-code reply. The lock echoes the new code in
                                    // payload bytes 4 to 7. A match adopts it as lockCode so later
                                    // open and close requests built in this session use it.
                                    if (ProtocolUtil.regionMatches(newLockCode, 0, packet.getPayload(), 4, 4)) {
                                        System.arraycopy(newLockCode, 0, lockCode, 0, 4);
                                        notifyResult(1, "");
                                    } else {
                                        notifyResult(-1, "");
                                    }
                                }
                                break;
                            }
                            case 0x93: {
                                // Final open or close reply. Payload byte 4 equal to 1 means
                                // success, and any other value means failure.
                                if (state == LockState.STATE_OPENLOCKTWO || state == LockState.STATE_CLOSELOCKTWO) {
                                    if (packet.getPayload()[4] == 1) {
                                        notifyResult(1, "");
                                    } else {
                                        notifyResult(-1, "");
                                    }
                                }
                                break;
                            }
                            case 0x0C: {
                                // Batch-start reply. The first 4 payload bytes must equal
                                // sessionKey before the first prepared frame is sent. A mismatch
                                // drops the whole batch.
                                if (state == LockState.STATE_OPENLOCKBATCH) {
                                    if (ProtocolUtil.regionMatches(packet.getPayload(), 0, sessionKey, 0, 4)) {
                                        batchIndex = 0;
                                        sendPacket(batchPackets.get(batchIndex));
                                    } else {
                                        batchPackets.clear();
                                        batchIndex = 0;
                                        notifyResult(-1, "");
                                    }
                                }
                                break;
                            }
                            case 0x0D: {
                                if (state == LockState.STATE_OPENLOCKBATCH) {
                                    if (ProtocolUtil.regionMatches(packet.getPayload(), 0, sessionKey, 0, 4)) {
                                        // After the last prepared frame is acknowledged, the
                                        // client asks the lock for its stored count. With 3
                                        // frames, the acknowledgement at batchIndex 2 satisfies 3
                                        // == 2 + 1.
                                        if (batchPackets.size() == batchIndex + 1) {
                                            BlePacket batchPacket = PacketFactory.buildQueryCount(secretKey, sessionKey);
                                            sendPacket(batchPacket);
                                        } else {
                                            batchIndex++;
                                            sendPacket(batchPackets.get(batchIndex));
                                        }
                                    } else {
                                        batchPackets.clear();
                                        batchIndex = 0;
                                        notifyResult(-1, "");
                                    }
                                }
                                break;
                            }
                            case 0x10: {
                                // During a batch, this count reply closes the batch. The number of
                                // frames sent is read before the list is cleared, because clearing
                                // it sets the size to 0.
                                if (state == LockState.STATE_OPENLOCKBATCH) {
                                    int count = batchPackets.size();
                                    batchIndex = 0;
                                    batchPackets.clear();
                                    // 16-bit big-endian count from payload bytes 6 and 7. For
                                    // example, 0x01 and 0x2C give 256 + 44 = 300. Masking with
                                    // 0xFF stops signed bytes from going negative.
                                    int receivedCount = ((packet.getPayload()[6] & 0xFF) << 8) + (packet.getPayload()[7] & 0xFF);
                                    // When the lock's count matches the frames sent, the last step
                                    // writes the offline frame. The 0x87 reply to that frame
                                    // completes the batch.
                                    if (count == receivedCount) {
                                        BlePacket offlinePacket = PacketFactory.buildOfflineFrame(secretKey, offlineTime);
                                        sendPacket(offlinePacket);
                                    } else {
                                        notifyResult(-1, "");
                                    }
                                } else if (state == LockState.STATE_READLOG) {
                                    // During a log read, the count sits in payload bytes 4 and 5.
                                    // A count of 0 completes the read with an empty logEntries
                                    // list and sends no start frame.
                                    int count = ((packet.getPayload()[4] & 0xFF) << 8) + (packet.getPayload()[5] & 0xFF);
                                    if (count > 0) {
                                        BlePacket logStartPacket = PacketFactory.buildLogStart(secretKey, sessionKey);
                                        sendPacket(logStartPacket);
                                    } else {
                                        notifyResult(1, "");
                                    }
                                }
                                break;
                            }
                            case 0x1E: {
                                if (state == LockState.STATE_READLOG) {
                                    // A record is kept only when payload byte 14 is 0, 1 or 2. The
                                    // next record is requested either way, so skipped records do
                                    // not stop the read.
                                    if (packet.getPayload()[14] == 0x01 || packet.getPayload()[14] == 0x02 || packet.getPayload()[14] == 0x00) {
                                        LogEntry entry = new LogEntry();
                                        byte[] cardIdBuf = new byte[4];
                                        System.arraycopy(packet.getPayload(), 0, cardIdBuf, 0, 4);
                                        entry.setRecordId(ProtocolUtil.toHexWithSeparator(cardIdBuf, ""));
                                        entry.setTime(ProtocolUtil.parseBcdDate(packet.getPayload(), 4, 10));
                                        byte[] eventCodeBuf = new byte[2];
                                        System.arraycopy(packet.getPayload(), 12, eventCodeBuf, 0, 2);
                                        entry.setEvent(ProtocolUtil.toHexWithSeparator(eventCodeBuf, ""));
                                        logEntries.add(entry);
                                    }
                                    // Each record reply asks for the next one. The read continues
                                    // until the lock sends the 0x11F reply or the 30 s timer
                                    // expires.
                                    BlePacket logNextPacket = PacketFactory.buildLogNext(secretKey, sessionKey);
                                    sendPacket(logNextPacket);
                                }
                                break;
                            }
                            case 0x1F: {
                                if (state == LockState.STATE_READLOG) {
                                    if (packet.getPayload()[14] == 0x01 || packet.getPayload()[14] == 0x02 || packet.getPayload()[14] == 0x00) {
                                        LogEntry entry = new LogEntry();
                                        byte[] cardIdBuf = new byte[4];
                                        System.arraycopy(packet.getPayload(), 0, cardIdBuf, 0, 4);
                                        entry.setRecordId(ProtocolUtil.toHexWithSeparator(cardIdBuf, ""));
                                        entry.setTime(ProtocolUtil.parseBcdDate(packet.getPayload(), 4, 10));
                                        byte[] eventCodeBuf = new byte[2];
                                        System.arraycopy(packet.getPayload(), 12, eventCodeBuf, 0, 2);
                                        entry.setEvent(ProtocolUtil.toHexWithSeparator(eventCodeBuf, ""));
                                        logEntries.add(entry);
                                    }
                                    BlePacket logNextPacket = PacketFactory.buildLogNext(secretKey, sessionKey);
                                    sendPacket(logNextPacket);
                                }
                                break;
                            }
                            case 0x91: {
                                // Handshake reply. The lock returns its current code in the first
                                // 4 payload bytes, and what happens next depends on which request
                                // started the handshake.
                                if (state == LockState.STATE_OPENLOCKONE || state == LockState.STATE_OPENLOCKTWO) {
                                    if (ProtocolUtil.regionMatches(packet.getPayload(), 0, lockCode, 0, 4)) {
                                        // Moving to the second-stage state here means the running
                                        // timer's retries now resend the open frame. They also
                                        // report failure through the second-stage branch. The
                                        // timer is not restarted, so it keeps its original
                                        // schedule.
                                        state = LockState.STATE_OPENLOCKTWO;
                                        byte[] eventSource = {};
                                        // 0x55 is the action byte for open; the close branch below
                                        // sends 0x66 to the same builder.
                                        BlePacket openLockFrame = PacketFactory.buildLockAction(secretKey, lockId, eventSource, (byte) 0x55, userKey, (byte) 0x7F);
                                        pendingPacket = openLockFrame;
                                        retryCount = 0;
                                        sendPacket(openLockFrame);
                                    } else {
                                        byte[] sourceCode = new byte[4];
                                        System.arraycopy(packet.getPayload(), 0, sourceCode, 0, 4);
                                        String codeText = ProtocolUtil.toHexWithSeparator(sourceCode, "");
                                        notifyResult(-1, "" + codeText);
                                    }
                                } else if (state == LockState.STATE_READLOCKECODE) {
                                    byte[] sourceCode = new byte[4];
                                    System.arraycopy(packet.getPayload(), 0, sourceCode, 0, 4);
                                    lockCodeText = ProtocolUtil.toHexWithSeparator(sourceCode, "");
                                    notifyResult(1, "");
                                } else if (state == LockState.STATE_INITLOCKCODE) {
                                    byte[] sourceCode = new byte[4];
                                    System.arraycopy(packet.getPayload(), 0, sourceCode, 0, 4);
                                    lockCode = sourceCode;
                                    // When the 8-byte userKey already equals the challenge, the
                                    // key-check round trip is skipped and the change is sent at
                                    // once. Otherwise the key check goes first, and its 0x83 reply
                                    // leads to the same change frame.
                                    if (ProtocolUtil.regionMatches(userKey, 0, challenge, 0, 8)) {
                                        BlePacket initLockCodeFrame = PacketFactory.buildInitLockCode(lockCode, newLockCode, userKey);
                                        pendingPacket = initLockCodeFrame;
                                        retryCount = 0;
                                        sendPacket(initLockCodeFrame);
                                    } else {
                                        BlePacket keyCheckFrame = PacketFactory.buildKeyCheck(userKey, challenge);
                                        pendingPacket = keyCheckFrame;
                                        retryCount = 0;
                                        sendPacket(keyCheckFrame);
                                    }
                                } else if (state == LockState.STATE_CLOSELOCKONE) {
                                    byte[] sourceCode = new byte[4];
                                    System.arraycopy(packet.getPayload(), 0, sourceCode, 0, 4);
                                    String codeText = ProtocolUtil.toHexWithSeparator(sourceCode, "");
                                    // A close goes ahead only when the code the lock reports
                                    // matches the code the caller gave. A mismatch fails and
                                    // appends the reported code as hex.
                                    if (ProtocolUtil.regionMatches(packet.getPayload(), 0, lockCode, 0, 4)) {
                                        state = LockState.STATE_CLOSELOCKTWO;
                                        byte[] eventSource = {};
                                        BlePacket closeLockFrame = PacketFactory.buildLockAction(secretKey, lockId, eventSource, (byte) 0x66, userKey, (byte) 0x7F);
                                        pendingPacket = closeLockFrame;
                                        retryCount = 0;
                                        sendPacket(closeLockFrame);
                                    } else {
                                        notifyResult(-1, "" + codeText);
                                    }
                                }
                                break;
                            }
                        case 0x31: {
                            // Key-initialisation reply. As with a key read, the first 4 payload
                            // bytes replace sessionKey and are returned as hex.
                            if (state == LockState.STATE_INITKEY) {
                                sessionKey[0] = packet.getPayload()[0];
                                sessionKey[1] = packet.getPayload()[1];
                                sessionKey[2] = packet.getPayload()[2];
                                sessionKey[3] = packet.getPayload()[3];
                                initKey = new KeyInitResult();
                                initKey.setKeyHex(ProtocolUtil.toHexWithSeparator(sessionKey, ""));
                                byte[] locktail = new byte[8];
                                System.arraycopy(packet.getPayload(), 7, locktail, 0, 8);
                                notifyResult(1, "");
                            }
                            break;
                        }
                        case 0x34: {
                            if (state == LockState.STATE_SETKEYTIME) {
                                // The lock echoes the 6-byte time in payload bytes 4 to 9. The
                                // operation succeeds only when that echo equals keyTime.
                                if (ProtocolUtil.regionMatches(keyTime, 0, packet.getPayload(), 4, 6)) {
                                    notifyResult(1, "");
                                } else {
                                    notifyResult(-1, "");
                                }
                            }
                            break;
                        }
                        case 0x82: {
                            if (state == LockState.STATE_RESETKEYSECRET) {
                                // On a match the client switches to the new secret. Every later
                                // frame in both directions is encoded or parsed with it.
                                if (ProtocolUtil.regionMatches(packet.getPayload(), 4, newSecret, 0, 4)) {
                                    secretKey = newSecret;
                                    notifyResult(1, "");
                                } else {
                                    notifyResult(-1, "");
                                }
                            }
                            break;
                        }
                        case 0x87: {
                            // Offline-time reply. Success needs payload bytes 0 to 4 to equal the
                            // 5 offlineTime bytes. The same check finishes a batch open, which
                            // also ends with the offline frame.
                            if (state == LockState.STATE_SETOFFLINE) {
                                if (ProtocolUtil.regionMatches(offlineTime, 0, packet.getPayload(), 0, 5)) {
                                    notifyResult(1, "");
                                } else {
                                    notifyResult(-1, "");
                                }
                            } else if (state == LockState.STATE_OPENLOCKBATCH) {
                                if (ProtocolUtil.regionMatches(offlineTime, 0, packet.getPayload(), 0, 5)) {
                                    notifyResult(1, "");
                                } else {
                                    notifyResult(-1, "");
                                }
                            }
                            break;
                        }
                            // Error reply to a key read. The failure message comes from
                            // describeError, and readKey keeps whatever it held, which is null
                            // after readKeyInfo.
                            case 0x109: {
                                if (state == LockState.STATE_READKEY) {
                                    notifyResult(-1, describeError(packet.getPayload()));
                                }
                                break;
                            }
                            // Each batch error reply also empties batchPackets, so a failed batch
                            // does not leave frames for the next one.
                            case 0x10C: {
                                if (state == LockState.STATE_OPENLOCKBATCH) {
                                    batchPackets.clear();
                                    batchIndex = 0;
                                    notifyResult(-1, describeError(packet.getPayload()));
                                }
                                break;
                            }
                            case 0x10D: {
                                if (state == LockState.STATE_OPENLOCKBATCH) {
                                    batchPackets.clear();
                                    batchIndex = 0;
                                    notifyResult(-1, describeError(packet.getPayload()));
                                }
                                break;
                            }
                            case 0x110: {
                                if (state == LockState.STATE_OPENLOCKBATCH) {
                                    batchPackets.clear();
                                    batchIndex = 0;
                                    notifyResult(-1, "");
                                }
                                break;
                            }
                            case 0x11E: {
                                if (state == LockState.STATE_READLOG) {
                                    notifyResult(-1, describeError(packet.getPayload()));
                                }
                                break;
                            }
                            case 0x11F: {
                                if (state == LockState.STATE_READLOG) {
                                    // The end-of-log reply counts as success when byte 0 is 0x18
                                    // or 0x16. Any other code is a failure, and the callback still
                                    // gets the records collected so far.
                                    if ((packet.getPayload()[0] == 0x18) || (packet.getPayload()[0] == 0x16)) {
                                        notifyResult(1, "");
                                    } else {
                                        notifyResult(-1, describeError(packet.getPayload()));
                                    }
                                }
                                break;
                            }
                            case 0x131: {
                                if (state == LockState.STATE_INITKEY) {
                                    notifyResult(-1, describeError(packet.getPayload()));
                                }
                                break;
                            }
                            case 0x134: {
                                if (state == LockState.STATE_SETKEYTIME) {
                                    notifyResult(-1, describeError(packet.getPayload()));
                                }
                                break;
                            }
                            case 0x182: {
                                if (state == LockState.STATE_RESETKEYSECRET) {
                                    notifyResult(-1, describeError(packet.getPayload()));
                                }
                                break;
                            }
                            case 0x183: {
                                if (state == LockState.STATE_INITLOCKCODE) {
                                    notifyResult(-1, describeError(packet.getPayload()));
                                }
                                break;
                            }
                            case 0x185: {
                                if (state == LockState.STATE_INITLOCKCODE) {
                                    notifyResult(-1, "" + describeError(packet.getPayload()));
                                }
                                break;
                            }
                            case 0x187: {
                                if (state == LockState.STATE_SETOFFLINE) {
                                    notifyResult(-1, describeError(packet.getPayload()));
                                } else if (state == LockState.STATE_OPENLOCKBATCH) {
                                    notifyResult(-1, describeError(packet.getPayload()));
                                }
                                break;
                            }
                            case 0x191: {
                                if (state == LockState.STATE_OPENLOCKONE) {
                                    notifyResult(-1, describeError(packet.getPayload()));
                                } else if (state == LockState.STATE_READLOCKECODE) {
                                    notifyResult(-1, describeError(packet.getPayload()));
                                } else if (state == LockState.STATE_INITLOCKCODE) {
                                    notifyResult(-1, describeError(packet.getPayload()));
                                } else if (state == LockState.STATE_CLOSELOCKONE) {
                                    notifyResult(-1, describeError(packet.getPayload()));
                                }
                                break;
                            }
                            case 0x193: {
                                if (state == LockState.STATE_OPENLOCKTWO || state == LockState.STATE_CLOSELOCKTWO) {
                                    notifyResult(-1, describeError(packet.getPayload()));
                                }
                                break;
                            }
                        }
                    }
                }
            };
            // Copies the characteristic value into the message bundle now. The value is read on
            // the callback thread, before a later notification can change it.
            try {
                Message msg = new Message();
                msg.getData().putByteArray("", characteristic.getValue());
                handler.sendMessage(msg);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Connected: the GATT handle is kept and service discovery starts, and the connect result
        // waits for onServicesDiscovered. Disconnected: the handle is closed and dropped. Only a
        // requested disconnect (STATE_DISCONNECT) reports a result here.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                LockBleClient.this.gatt = gatt;
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Closing and clearing the field makes sendChunked return false and disconnect
                // take its no-connection branch until the next connect.
                gatt.close();
                LockBleClient.this.gatt = null;
                // A link that drops by itself is down too, so later operations refuse at once.
                linkState = -1;
                // An unrequested drop during another operation sends no result here. That
                // operation ends only through its own timer.
                if (state == LockState.STATE_DISCONNECT) {
                    notifyResult(1, "");
                }
            }
        }

        // Finds the characteristics, marks the link usable, waits one second on this callback
        // thread, then completes the pending connect with success.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // setupCharacteristics is tried a second time if the first attempt throws. A second
            // failure is only printed, and the connection is still reported as successful.
            try {
                setupCharacteristics(LockBleClient.this.gatt);
            } catch (Exception ex) {
                ex.printStackTrace();
                try {
                    setupCharacteristics(LockBleClient.this.gatt);
                } catch (Exception exx) {
                    exx.printStackTrace();
                }
            }
            // linkState turns to 1 here rather than on the connection event. Requests made in the
            // gap before services are set up are refused.
            linkState = 1;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            // In STATE_CONNECT this calls onConnect with success and cancels the 10 s connect
            // timer. In any other state it ends whatever operation is running.
            notifyResult(1, "");
        }
    };

    /**
     * 遍历 GATT 服务，记录写特征值，并为通知特征值开启通知
     */
    private void setupCharacteristics(BluetoothGatt gatt) {
        // Searches every service and characteristic, comparing UUID strings exactly, including
        // case. The matching characteristic becomes the write target; the one matched in the
        // else-if branch gets notifications enabled through setNotify, which needs gatt to be set.
        // A later match overwrites an earlier one.
        for (BluetoothGattService service : gatt.getServices()) {
            Log.d("", service.getUuid().toString());
            for (BluetoothGattCharacteristic ch : service.getCharacteristics()) {
                String uuid = ch.getUuid().toString();
                Log.d("", uuid);
                if ("".equals(uuid)) {
                    characteristic = ch;
                } else if ("".equals(uuid)) {
                    setNotify(ch, true);
                }
            }
        }
    }

    /**
     * 进入等待状态并启动异步操作定时器
     */
    private void startTimeout(long delay, LockState nextState) {
        // The state is set before the timer exists. Callers set it before writing their frame, so
        // a reply that comes back quickly still finds the right state.
        state = nextState;
        // A new Timer is made on each call, and the previous reference is not cancelled here.
        // Callers rely on notifyResult or clearPending having already cancelled it.
        timer = new Timer();
        // schedule(task, delay, 2000) fires first after delay and then every 2 s until cancelled.
        // For a 3000 ms request it fires at 3, 5, 7 and 9 s.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The failure message is reset before the switch. A timeout response therefore
                // never carries text left by an earlier notifyResult.
                message = "";
                // The state is read once into a local variable, because the main-thread reply
                // handler can change the field while this task runs on the Timer thread.
                LockState curState = state;
                try {
                    switch (curState) {
                        case STATE_CONNECT: {
                            // Operations without retries end on the first firing: clearPending
                            // cancels the timer and a failure result is reported.
                            clearPending();
                            BleResponse<Void> failResponse = new BleResponse<>();
                            failResponse.setMessage(message);
                            failResponse.setSuccess(false);
                            callback.onConnect(failResponse);
                            break;
                        }
                        case STATE_DISCONNECT: {
                            BleResponse<Void> failResponse = new BleResponse<>();
                            failResponse.setMessage(message);
                            failResponse.setSuccess(false);
                            callback.onDisconnect(failResponse);
                            // This case does not cancel the timer. The next firing 2 s later sees
                            // STATE_IDLE, takes the default branch, and clearPending cancels the
                            // timer then.
                            state = LockState.STATE_IDLE;
                            break;
                        }
                        case STATE_INITKEY: {
                            clearPending();
                            BleResponse<KeyInitResult> failResponse = new BleResponse<>();
                            failResponse.setMessage(message);
                            failResponse.setSuccess(false);
                            failResponse.setData(initKey);
                            callback.onKeyInit(failResponse);
                            break;
                        }
                        case STATE_READKEY: {
                            clearPending();
                            if (protocolVersion == 1) {
                                BleResponse<BleDataItem> failResponse = new BleResponse<>();
                                failResponse.setMessage(message);
                                failResponse.setSuccess(false);
                                failResponse.setData(readKey);
                                callback.onReadKey(failResponse);
                            } else {
                                BleResponse<KeyInfoResult> failResponse = new BleResponse<>();
                                failResponse.setMessage(message);
                                failResponse.setSuccess(false);
                                failResponse.setData(readKeyV2);
                                callback.onReadKeyV2(failResponse);
                            }
                            break;
                        }
                        case STATE_SETKEYTIME: {
                            clearPending();
                            BleResponse<Void> failResponse = new BleResponse<>();
                            failResponse.setMessage(message);
                            failResponse.setSuccess(false);
                            callback.onSetKeyTime(failResponse);
                            break;
                        }
                        // A timed-out key-secret reset only returns to idle; no callback is made.
                        case STATE_RESETKEYSECRET:
                            clearPending();
                            break;
                        case STATE_INITLOCKCODE: {
                            // Retry rule, traced for pendingPacket set and retryCount 0: the
                            // firings at 5, 7 and 9 s see 0, 1 and 2, all below 3, and resend. The
                            // firing at 11 s sees 3, fails, and clearPending sets the count back
                            // to 0. A null pendingPacket fails on the first firing.
                            if (retryCount++ < 3 && pendingPacket != null) {
                                log("", "" + retryCount + "");
                                sendPacket(pendingPacket);
                            } else {
                                clearPending();
                                BleResponse<KeyNumberResult> failResponse = new BleResponse<>();
                                failResponse.setMessage(message);
                                failResponse.setSuccess(false);
                                callback.onInitLockCode(failResponse);
                            }
                            break;
                        }
                        // A first-stage open failure is sent to the protocol-1 or protocol-2 open
                        // callback, chosen by the version found at connect.
                        case STATE_OPENLOCKONE: {
                            if (retryCount++ < 3 && pendingPacket != null) {
                                log("", "" + retryCount + "");
                                sendPacket(pendingPacket);
                            } else {
                                clearPending();
                                BleResponse<Void> failResponse = new BleResponse<>();
                                failResponse.setMessage(message);
                                failResponse.setSuccess(false);
                                if (protocolVersion == 1) {
                                    callback.onOpenLockOne(failResponse);
                                } else {
                                    callback.onOpenLockTwo(failResponse);
                                }
                            }
                            break;
                        }
                        case STATE_CLOSELOCKONE: {
                            if (retryCount++ < 3 && pendingPacket != null) {
                                log("", "" + retryCount + "");
                                sendPacket(pendingPacket);
                            } else {
                                clearPending();
                                BleResponse<Void> failResponse = new BleResponse<>();
                                failResponse.setMessage(message);
                                failResponse.setSuccess(false);
                                if (protocolVersion == 1) {
                                    callback.onCloseLockOne(failResponse);
                                } else {
                                    callback.onCloseLockTwo(failResponse);
                                }
                            }
                            break;
                        }
                        case STATE_READLOCKECODE: {
                            if (retryCount++ < 3 && pendingPacket != null) {
                                log("", "" + retryCount + "");
                                sendPacket(pendingPacket);
                            } else {
                                clearPending();
                                BleResponse<String> failResponse = new BleResponse<>();
                                failResponse.setMessage(message);
                                failResponse.setSuccess(false);
                                callback.onReadLockCode(failResponse);
                            }
                            break;
                        }
                        case STATE_OPENLOCKTWO: {
                            if (retryCount++ < 3 && pendingPacket != null) {
                                log("", "" + retryCount + "");
                                sendPacket(pendingPacket);
                            } else {
                                clearPending();
                                BleResponse<Void> failResponse = new BleResponse<>();
                                failResponse.setMessage(message);
                                failResponse.setSuccess(false);
                                if (protocolVersion == 1) {
                                    callback.onOpenLockOne(failResponse);
                                } else {
                                    callback.onOpenLockTwo(failResponse);
                                }
                            }
                            break;
                        }
                        case STATE_CLOSELOCKTWO: {
                            if (retryCount++ < 3 && pendingPacket != null) {
                                log("", "" + retryCount + "");
                                sendPacket(pendingPacket);
                            } else {
                                clearPending();
                                BleResponse<Void> failResponse = new BleResponse<>();
                                failResponse.setMessage(message);
                                failResponse.setSuccess(false);
                                if (protocolVersion == 1) {
                                    callback.onCloseLockOne(failResponse);
                                } else {
                                    callback.onCloseLockTwo(failResponse);
                                }
                            }
                            break;
                        }
                        // A batch has no retries. The whole exchange, including every prepared
                        // frame, the count query and the offline frame, must finish within the
                        // single 30 s delay.
                        case STATE_OPENLOCKBATCH: {
                            clearPending();
                            BleResponse<Void> failResponse = new BleResponse<>();
                            failResponse.setMessage(message);
                            failResponse.setSuccess(false);
                            callback.onOpenLockBatch(failResponse);
                            break;
                        }
                        case STATE_READLOG: {
                            clearPending();
                            BleResponse<List<LogEntry>> failResponse = new BleResponse<>();
                            failResponse.setMessage(message);
                            failResponse.setSuccess(false);
                            // The timeout still returns the records gathered so far. This is the
                            // same list object that the next readLog clears.
                            failResponse.setData(logEntries);
                            callback.onReadLog(failResponse);
                            break;
                        }
                        case STATE_SETOFFLINE: {
                            clearPending();
                            BleResponse<Void> failResponse = new BleResponse<>();
                            failResponse.setMessage(message);
                            failResponse.setSuccess(false);
                            callback.onSetOffline(failResponse);
                            break;
                        }
                        // STATE_IDLE and any state without a case just cancel the timer. This is
                        // how the leftover disconnect timer ends.
                        default:
                            clearPending();
                            break;
                    }
                } catch (Exception t) {
                    t.printStackTrace();
                }
            }
        }, delay, 2000L);
    }

    /**
     * 通知异步结果：取消定时器，重置状态机
     */
    private void notifyResult(int resuleCode, String newMsg) {
        // Every completion, success or failure, passes through here. The state is captured and set
        // back to idle before the callback runs, so the callback may start a new request at once.
        message = newMsg;
        LockState curState = state;
        state = LockState.STATE_IDLE;
        try {
            // Cancelling the timer stops any further retries or timeout report for this operation.
            // The timer is nulled so a later clearPending does not cancel it twice.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            // States with no case here, such as STATE_RESETKEYSECRET and STATE_IDLE, produce no
            // callback. A reply that arrives after a timeout therefore reports nothing.
            switch (curState) {
                case STATE_CONNECT: {
                    BleResponse<Void> response = new BleResponse<>();
                    response.setMessage(message);
                    response.setSuccess(resuleCode == 1);
                    callback.onConnect(response);
                    break;
                }
                case STATE_DISCONNECT: {
                    BleResponse<Void> response = new BleResponse<>();
                    response.setMessage(message);
                    response.setSuccess(resuleCode == 1);
                    callback.onDisconnect(response);
                    break;
                }
                case STATE_INITKEY: {
                    BleResponse<KeyInitResult> response = new BleResponse<>();
                    response.setMessage(message);
                    response.setSuccess(resuleCode == 1);
                    response.setData(initKey);
                    callback.onKeyInit(response);
                    break;
                }
                case STATE_READKEY: {
                    if (protocolVersion == 1) {
                        BleResponse<BleDataItem> response = new BleResponse<>();
                        response.setMessage(message);
                        response.setSuccess(resuleCode == 1);
                        response.setData(readKey);
                        callback.onReadKey(response);
                    } else {
                        BleResponse<KeyInfoResult> response = new BleResponse<>();
                        response.setMessage(message);
                        response.setSuccess(resuleCode == 1);
                        response.setData(readKeyV2);
                        callback.onReadKeyV2(response);
                    }
                    break;
                }
                case STATE_SETKEYTIME: {
                    BleResponse<Void> response = new BleResponse<>();
                    response.setMessage(message);
                    response.setSuccess(resuleCode == 1);
                    callback.onSetKeyTime(response);
                    break;
                }
                case STATE_INITLOCKCODE: {
                    BleResponse<KeyNumberResult> response = new BleResponse<>();
                    response.setMessage(message);
                    response.setSuccess(resuleCode == 1);
                    callback.onInitLockCode(response);
                    break;
                }
                case STATE_OPENLOCKONE: {
                    BleResponse<Void> response = new BleResponse<>();
                    response.setMessage(message);
                    response.setSuccess(resuleCode == 1);
                    if (protocolVersion == 1) {
                        callback.onOpenLockOne(response);
                    } else {
                        callback.onOpenLockTwo(response);
                    }
                    break;
                }
                case STATE_CLOSELOCKONE: {
                    BleResponse<Void> response = new BleResponse<>();
                    response.setMessage(message);
                    response.setSuccess(resuleCode == 1);
                    if (protocolVersion == 1) {
                        callback.onCloseLockOne(response);
                    } else {
                        callback.onCloseLockTwo(response);
                    }
                    break;
                }
                // For a lock-code read, success returns the hex code as both the message and the
                // data. Failure returns only the message.
                case STATE_READLOCKECODE: {
                    BleResponse<String> response = new BleResponse<>();
                    if (resuleCode == 1) {
                        response.setMessage(lockCodeText);
                        response.setData(lockCodeText);
                        response.setSuccess(true);
                    } else {
                        response.setMessage(message);
                        response.setSuccess(false);
                    }
                    callback.onReadLockCode(response);
                    break;
                }
                case STATE_OPENLOCKTWO: {
                    BleResponse<Void> response = new BleResponse<>();
                    response.setMessage(message);
                    response.setSuccess(resuleCode == 1);
                    if (protocolVersion == 1) {
                        callback.onOpenLockOne(response);
                    } else {
                        callback.onOpenLockTwo(response);
                    }
                    break;
                }
                case STATE_CLOSELOCKTWO: {
                    BleResponse<Void> response = new BleResponse<>();
                    response.setMessage(message);
                    response.setSuccess(resuleCode == 1);
                    if (protocolVersion == 1) {
                        callback.onCloseLockOne(response);
                    } else {
                        callback.onCloseLockTwo(response);
                    }
                    break;
                }
                case STATE_OPENLOCKBATCH: {
                    BleResponse<Void> response = new BleResponse<>();
                    response.setMessage(message);
                    response.setSuccess(resuleCode == 1);
                    callback.onOpenLockBatch(response);
                    break;
                }
                case STATE_READLOG: {
                    BleResponse<List<LogEntry>> response = new BleResponse<>();
                    response.setMessage(message);
                    response.setSuccess(resuleCode == 1);
                    response.setData(logEntries);
                    callback.onReadLog(response);
                    break;
                }
                case STATE_SETOFFLINE: {
                    BleResponse<Void> response = new BleResponse<>();
                    response.setMessage(message);
                    response.setSuccess(resuleCode == 1);
                    callback.onSetOffline(response);
                    break;
                }
                default:
                    break;
            }
        } catch (Exception t) {
            t.printStackTrace();
        }
    }

    /**
     * 发送帧到 BLE 设备：编码 → 分包（每包 20 字节） → BLE 写入
     */
    private boolean sendPacket(BlePacket packet) {
        // The plain frame is logged before encoding, so listener and log output show the
        // unencrypted bytes.
        if (listener != null)
            listener.onLog(BleLogListener.LogType.SEND_PACKAGE, ProtocolUtil.toHexWithSeparator(packet.getRaw(), " "));
        log("", ProtocolUtil.toHexWithSeparator(packet.getRaw(), " "));
        // Encoded with the current secretKey at send time. A frame resent by the timer after a
        // secret change uses the new key.
        byte[] encrypted = packet.encode(secretKey);
        return sendChunked(encrypted);
    }

    /**
     * 分包发送数据（每包最大 20 字节，间隔 20ms）
     */
    private boolean sendChunked(byte[] data) {
        try {
            // Without a GATT handle or write characteristic nothing is written and false is
            // returned. The callers shown ignore the result, so such a request ends by timeout.
            if (gatt != null && characteristic != null) {
                int chunkSize = 20;
                // Chunk count is the length divided by 20, rounded up. For 45 bytes: 45 / 20 = 2,
                // the remainder 5 is not zero, so 3 chunks of 20, 20 and 5 bytes.
                int chunkCount = data.length / chunkSize;
                if (data.length % chunkSize != 0) {
                    chunkCount = chunkCount + 1;
                }
                for (int k = 0; k < chunkCount; k = k + 1) {
                    int start = k * chunkSize;
                    // Only the last chunk can be shorter than 20 bytes. For the 45-byte example, k
                    // = 2 gives 60 > 45, so a 5-byte array starting at offset 40 is sent.
                    if ((k + 1) * chunkSize > data.length) {
                        byte[] remaining = new byte[data.length - k * chunkSize];
                        System.arraycopy(data, k * chunkSize, remaining, 0, data.length - k * chunkSize);
                        characteristic.setValue(remaining);
                        gatt.writeCharacteristic(characteristic);
                        if (listener != null)
                            listener.onLog(BleLogListener.LogType.SEND_DATA, ProtocolUtil.toHexWithSeparator(remaining, " "));
                        log("", ProtocolUtil.toHexWithSeparator(remaining, " "));
                    } else {
                        // Full chunks get a new array each time, because setValue is given the
                        // array as the value to write.
                        byte[] chunk = new byte[chunkSize];
                        System.arraycopy(data, start, chunk, 0, chunkSize);
                        characteristic.setValue(chunk);
                        gatt.writeCharacteristic(characteristic);
                        if (listener != null)
                            listener.onLog(BleLogListener.LogType.SEND_DATA, ProtocolUtil.toHexWithSeparator(chunk, " "));
                        log("", ProtocolUtil.toHexWithSeparator(chunk, " "));
                    }
                    // Waits 20 ms after every chunk, the last one included. A 3-chunk frame
                    // therefore blocks the calling thread for at least 60 ms. The calling thread
                    // is the main thread for replies and the Timer thread for retries.
                    try {
                        Thread.sleep(20L);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    // ========== Public API ==========

    public void connect(BluetoothDevice device) {
        // legacyMode and protocolVersion are decided again on every connect from the device name.
        // The first matching branch wins, so the order of the checks matters.
        legacyMode = false;

        // A device with no name matches no prefix below.
        if (device.getName() == null) {
            // With no name, protocol 1 is used, the same as an unmatched name.
            protocolVersion = 1;
        } else if ("".equalsIgnoreCase(device.getName()) ||
            device.getName().startsWith("")  ||
            device.getName().startsWith("")  ||
            device.getName().startsWith("")   ||
            device.getName().startsWith("") ||
            device.getName().startsWith("")) {
            // Names in the first group select protocol 2 without legacy capacity handling.
            protocolVersion = 2;
        } else if (device.getName().startsWith("")) {
            // This prefix selects protocol 2 and also the raw-byte capacity rule in the key-read
            // reply.
            protocolVersion = 2;
            legacyMode = true;
        } else {
            protocolVersion = 1;
        }

        // connect is refused until init has set authState to 1. Unlike the other requests, it does
        // not check whether another operation is running.
        if (authState != 1) {
            BleResponse<Void> response = new BleResponse<>();
            response.setMessage("");
            response.setSuccess(false);
            callback.onConnect(response);
        } else {
            // The 10 s connect timeout starts before connectGatt, so the state is already
            // STATE_CONNECT when the connection callbacks arrive.
            startTimeout(10000L, LockState.STATE_CONNECT);
            LockBleClient.this.device = device;
            // autoConnect is false. The GATT handle returned here is stored at once and replaced
            // by the one in onConnectionStateChange.
            gatt = device.connectGatt(context, false, gattCallback);
        }
    }

    /**
     * Close is a two-step exchange. A handshake reply (0x91) must report the expected lockCode
     * before the close action is sent, and its 0x93 reply settles the result. Both steps are
     * retried by the timer. start and end are not used.
     */
    public void closeLock(String lockCode, String entityKey, String lockId, Date start, Date end) {
        // A busy client or a link that is not up fails at once through the protocol-specific close
        // callback.
        if (state != LockState.STATE_IDLE) {
            BleResponse<Void> response = new BleResponse<>();
            response.setMessage("");
            response.setSuccess(false);
            if (protocolVersion == 1) {
                callback.onCloseLockOne(response);
            } else {
                callback.onCloseLockTwo(response);
            }
        } else if (linkState != 1) {
            BleResponse<Void> response = new BleResponse<>();
            response.setMessage("");
            response.setSuccess(false);
            if (protocolVersion == 1) {
                callback.onCloseLockOne(response);
            } else {
                callback.onCloseLockTwo(response);
            }
        } else {
            // The inputs are stored in fields because the 0x91 handler builds the second frame
            // from them after the reply arrives.
            this.lockCode = ProtocolUtil.fromHex(lockCode);
            userKey = ProtocolUtil.fromHex(entityKey);
            // Two zero bytes are placed in front of the id before decoding. For example,
            // "12345678" becomes 00 00 12 34 56 78, six bytes in all.
            LockBleClient.this.lockId = ProtocolUtil.fromHex("0000" + lockId);
            startTimeout(3000L, LockState.STATE_CLOSELOCKONE);
            // The handshake carries the current BCD time. It is saved as pendingPacket so the
            // timer can resend it until the lock replies.
            BlePacket handshakePacket = PacketFactory.buildHandshake(secretKey, ProtocolUtil.currentBcdTime());
            pendingPacket = handshakePacket;
            retryCount = 0;
            sendPacket(handshakePacket);
        }
    }

    /**
     * Disconnects only when idle. With a live GATT connection to the stored device, a 3 s timed
     * disconnect is started and completed by the connection callback. With no such connection, the
     * client is marked unlinked and success is reported at once.
     */
    public void disconnect() {
        if (state == LockState.STATE_IDLE) {
            // Uses bluetoothManager, so init must have run. The connected-device list decides
            // whether there is anything to disconnect.
            if (gatt != null && bluetoothManager.getConnectedDevices(BluetoothProfile.GATT).contains(device)) {
                startTimeout(3000L, LockState.STATE_DISCONNECT);
                gatt.disconnect();
            } else {
                linkState = 0;
                BleResponse<Void> response = new BleResponse<>();
                response.setMessage("");
                response.setSuccess(true);
                callback.onDisconnect(response);
            }
        } else {
            // A disconnect during another operation is refused rather than interrupting it.
            BleResponse<Void> response = new BleResponse<>();
            response.setMessage("");
            response.setSuccess(false);
            callback.onDisconnect(response);
        }
    }

    /**
     * Must run before connect. It stores the context and secretKey, checks the adapter, and
     * decrypts encryptedKey with the built-in RSA key. Only decrypted text ending in the expected
     * deviceKey suffix sets authState to 1.
     */
    public void init(Context context, String encryptedKey, String deviceKey, String lockKey) {
        LockBleClient.this.context = context;
        // secretKey is replaced even when the later checks fail. Every frame built after this is
        // encoded with this key.
        secretKey = ProtocolUtil.fromHex(lockKey);
        bluetoothManager = (BluetoothManager) context.getSystemService("");
        adapter = bluetoothManager.getAdapter();
        // A missing or disabled adapter sets authState to -1, and connect then refuses. The caller
        // must call init again once Bluetooth is on.
        if (adapter == null || !adapter.isEnabled()) {
            authState = -1;
            BleResponse<SdkInitResult> response = new BleResponse<>();
            response.setSuccess(false);
            response.setMessage("");
            response.setData(new SdkInitResult());
            callback.onSdkInit(response);
        } else {
            try {
                PrivateKey privateKey = parsePrivateKey("");
                Cipher cipher = Cipher.getInstance("");
                cipher.init(Cipher.DECRYPT_MODE, privateKey);
                // The session key returns to 00 00 00 01 before any key read or key init replaces
                // it from a reply.
                sessionKey[0] = 0x00;
                sessionKey[1] = 0x00;
                sessionKey[2] = 0x00;
                sessionKey[3] = 0x01;
                byte[] decodedBytes = Base64.decode(encryptedKey, Base64.DEFAULT);
                // The decrypted bytes become text using the platform default charset. A mismatch
                // leaves authState as it was, so an earlier success stays in force.
                String decryptedKey = new String(cipher.doFinal(decodedBytes));
                if (decryptedKey.endsWith("" + deviceKey)) {
                    authState = 1;
                    BleResponse<SdkInitResult> response = new BleResponse<>();
                    response.setSuccess(true);
                    response.setMessage("");
                    SdkInitResult result = new SdkInitResult();
                    result.setAppKey("");
                    result.setAppId("");
                    result.setToken("");
                    response.setData(result);
                    callback.onSdkInit(response);
                } else {
                    BleResponse<SdkInitResult> response = new BleResponse<>();
                    response.setSuccess(false);
                    response.setMessage("");
                    response.setData(new SdkInitResult());
                    callback.onSdkInit(response);
                }
            } catch (Exception ex) {
                // Any failure in parsing the key, setting up the cipher, decoding Base64 or
                // decrypting is reported the same way. authState is not changed.
                BleResponse<SdkInitResult> response = new BleResponse<>();
                response.setSuccess(false);
                response.setMessage("");
                response.setData(new SdkInitResult());
                callback.onSdkInit(response);
            }
        }
    }

    /**
     * Sends the key-initialisation frame with a 3 s timeout and no retry packet. The first timer
     * firing reports failure, and a 0x31 reply sets sessionKey.
     */
    public void requestInitKey() {
        if (state != LockState.STATE_IDLE) {
            BleResponse<KeyInitResult> response = new BleResponse<>();
            response.setMessage("");
            response.setSuccess(false);
            response.setData(new KeyInitResult());
            callback.onKeyInit(response);
        } else if (linkState != 1) {
            BleResponse<KeyInitResult> response = new BleResponse<>();
            response.setMessage("");
            response.setSuccess(false);
            response.setData(new KeyInitResult());
            callback.onKeyInit(response);
        } else {
            startTimeout(3000L, LockState.STATE_INITKEY);
            BlePacket handshakePacket = PacketFactory.buildInitKey(secretKey);
            LockBleClient.this.sendPacket(handshakePacket);
        }
    }

    /**
     * Changes the lock code. Without an old code, it handshakes to learn the current one. With an
     * old code, it goes through the key check or straight to the change, depending on whether
     * userKey equals the challenge. The 0x85 reply is the last step, and each sent step is retried
     * by the 5 s timer.
     */
    public void setLockCode(String oldLockCode, String entityKey, String newLockCode, String challengeKey) {
        if (state != LockState.STATE_IDLE) {
            BleResponse<KeyNumberResult> response = new BleResponse<>();
            response.setMessage("");
            response.setSuccess(false);
            response.setData(new KeyNumberResult());
            callback.onInitLockCode(response);
        } else if (linkState != 1) {
            BleResponse<KeyNumberResult> response = new BleResponse<>();
            response.setMessage("");
            response.setSuccess(false);
            response.setData(new KeyNumberResult());
            callback.onInitLockCode(response);
        } else {
            // An empty or null old code keeps the previous lockCode for now. The handshake reply
            // replaces it before the change frame is built.
            if ((oldLockCode != null) && (oldLockCode.length() > 0)) {
                lockCode = ProtocolUtil.fromHex(oldLockCode);
            }
            this.newLockCode = ProtocolUtil.fromHex(newLockCode);
            userKey = ProtocolUtil.fromHex(entityKey);
            // The challenge must decode to at least 8 bytes, because both the equality test and
            // the 0x83 reply check compare 8 bytes.
            challenge = ProtocolUtil.fromHex(challengeKey);
            startTimeout(5000L, LockState.STATE_INITLOCKCODE);
            if ((oldLockCode == null) || (oldLockCode.length() <= 0)) {
                BlePacket handshakePacket = PacketFactory.buildHandshake(secretKey, ProtocolUtil.currentBcdTime());
                pendingPacket = handshakePacket;
                retryCount = 0;
                LockBleClient.this.sendPacket(handshakePacket);
            } else if (!ProtocolUtil.regionMatches(userKey, 0, challenge, 0, 8)) {
                // userKey differs from the challenge, so the lock must first answer a key check
                // with 0x83. That reply then triggers the change frame.
                BlePacket keyCheckPacket = PacketFactory.buildKeyCheck(userKey, challenge);
                pendingPacket = keyCheckPacket;
                retryCount = 0;
                LockBleClient.this.sendPacket(keyCheckPacket);
            } else {
                // userKey already equals the challenge, so the change frame goes out directly and
                // only the 0x85 reply is awaited.
                BlePacket initLockCodePacket = PacketFactory.buildInitLockCode(lockCode, this.newLockCode, userKey);
                pendingPacket = initLockCodePacket;
                retryCount = 0;
                LockBleClient.this.sendPacket(initLockCodePacket);
            }
        }
    }

    /**
     * The start argument is not used. The key time is always the current clock, and it is kept in
     * keyTime so the 0x34 echo can be compared.
     */
    public void setKeyTime(Date start) {
        if (state != LockState.STATE_IDLE) {
            BleResponse<Void> response = new BleResponse<>();
            response.setMessage("");
            response.setSuccess(false);
            callback.onSetKeyTime(response);
        } else if (linkState != 1) {
            BleResponse<Void> response = new BleResponse<>();
            response.setMessage("");
            response.setSuccess(false);
            callback.onSetKeyTime(response);
        } else {
            keyTime = ProtocolUtil.currentBcdDateTime();
            startTimeout(3000L, LockState.STATE_SETKEYTIME);
            BlePacket setKeyTimePacket = PacketFactory.buildSetKeyTime(secretKey, sessionKey, keyTime);
            LockBleClient.this.sendPacket(setKeyTimePacket);
        }
    }

    /**
     * Same two-step exchange as closeLock, but with the open action. The 0x91 handler moves the
     * state to STATE_OPENLOCKTWO and sends the open frame. start and end are not used.
     */
    public void openLockOne(String lockCode, String entityKey, String lockId, Date start, Date end) {
        if (state != LockState.STATE_IDLE) {
            BleResponse<Void> response = new BleResponse<>();
            response.setMessage("");
            response.setSuccess(false);
            if (protocolVersion == 1) {
                callback.onOpenLockOne(response);
            } else {
                callback.onOpenLockTwo(response);
            }
        } else if (linkState != 1) {
            BleResponse<Void> response = new BleResponse<>();
            response.setMessage("");
            response.setSuccess(false);
            if (protocolVersion == 1) {
                callback.onOpenLockOne(response);
            } else {
                callback.onOpenLockTwo(response);
            }
        } else {
            LockBleClient.this.lockCode = ProtocolUtil.fromHex(lockCode);
            userKey = ProtocolUtil.fromHex(entityKey);
            LockBleClient.this.lockId = ProtocolUtil.fromHex("0000" + lockId);
            // The 3 s first delay, then retries every 2 s, cover both steps. The second step
            // reuses the running timer.
            startTimeout(3000L, LockState.STATE_OPENLOCKONE);
            BlePacket handshakePacket = PacketFactory.buildHandshake(secretKey, ProtocolUtil.currentBcdTime());
            pendingPacket = handshakePacket;
            retryCount = 0;
            LockBleClient.this.sendPacket(handshakePacket);
        }
    }

    /**
     * Batch open: every frame is built first, then the exchange runs reply by reply — start, one
     * frame per key, count check, offline frame. One lock code applies to every key, and entities
     * is not read.
     */
    public void openLockBatch(List<String> keys, List<String> entities, Date start, Date end, String batchKey, String lockId) {
        if (state != LockState.STATE_IDLE) {
            BleResponse<Void> response = new BleResponse<>();
            response.setMessage("");
            response.setSuccess(false);
            callback.onOpenLockBatch(response);
        } else if (linkState != 1) {
            BleResponse<Void> response = new BleResponse<>();
            response.setMessage("");
            response.setSuccess(false);
            callback.onOpenLockBatch(response);
        } else {
            // Leftover frames and the index are cleared so a batch never mixes with an earlier
            // one.
            batchPackets.clear();
            batchIndex = 0;
            byte[] lockCodeBytes = ProtocolUtil.fromHex(batchKey);
            byte[] lockIdBytes = ProtocolUtil.fromHex("0000" + lockId);
            byte[] startBytes = ProtocolUtil.toBcdDateTime(start);
            byte[] endBytes = ProtocolUtil.toBcdDateTime(end);
            // The first 5 BCD bytes of the end time become the offline time. The batch's final
            // offline frame and its 0x87 check both use them.
            System.arraycopy(endBytes, 0, offlineTime, 0, 5);
            for (String key : keys) {
                byte[] entityKeyBytes = ProtocolUtil.fromHex(key);
                // Each frame includes the sessionKey current at build time. A key read or key init
                // after this does not change frames already built.
                BlePacket packet = PacketFactory.buildOpenBatchItem(secretKey, sessionKey, entityKeyBytes, (byte) 0x00, startBytes, endBytes, lockIdBytes, lockCodeBytes);
                batchPackets.add(packet);
            }
            startTimeout(30000L, LockState.STATE_OPENLOCKBATCH);
            // Only the start frame is sent here. The 0x0C handler sends the first prepared frame
            // once the lock echoes sessionKey.
            BlePacket startPacket = PacketFactory.buildBatchStart(secretKey, sessionKey);
            sendPacket(startPacket);
        }
    }

    /**
     * Like openLockBatch, but each entity key gets its own lock code from keys at the same index.
     * keys must have at least as many entries as entityKeys, or get throws. passwords is not read.
     */
    public void openLockBatchWithKeys(List<String> entityKeys, List<String> passwords, Date start, Date end, List<String> keys, String lockId) {
        if (state != LockState.STATE_IDLE) {
            BleResponse<Void> response = new BleResponse<>();
            response.setMessage("");
            response.setSuccess(false);
            callback.onOpenLockBatch(response);
        } else if (linkState != 1) {
            BleResponse<Void> response = new BleResponse<>();
            response.setMessage("");
            response.setSuccess(false);
            callback.onOpenLockBatch(response);
        } else {
            batchPackets.clear();
            batchIndex = 0;
            byte[] lockIdBytes = ProtocolUtil.fromHex("0000" + lockId);
            byte[] startBytes = ProtocolUtil.toBcdDateTime(start);
            byte[] endBytes = ProtocolUtil.toBcdDateTime(end);
            System.arraycopy(endBytes, 0, offlineTime, 0, 5);
            int i = 0;
            for (String entityKey : entityKeys) {
                byte[] keyBytes = ProtocolUtil.fromHex(keys.get(i++));
                BlePacket packet = PacketFactory.buildOpenBatchItem(secretKey, sessionKey, ProtocolUtil.fromHex(entityKey), (byte) 0x00, startBytes, endBytes, lockIdBytes, keyBytes);
                batchPackets.add(packet);
            }
            startTimeout(30000L, LockState.STATE_OPENLOCKBATCH);
            BlePacket startPacket = PacketFactory.buildBatchStart(secretKey, sessionKey);
            sendPacket(startPacket);
        }
    }

    /**
     * Reads the key's stored details with a 3 s timeout and no retries. The result type,
     * BleDataItem or KeyInfoResult, depends on the protocol version found at connect.
     */
    public void readKeyInfo() {
        if (state != LockState.STATE_IDLE) {
            if (protocolVersion == 1) {
                BleResponse<BleDataItem> response = new BleResponse<>();
                response.setMessage("");
                response.setSuccess(false);
                response.setData(new BleDataItem());
                callback.onReadKey(response);
            } else {
                BleResponse<KeyInfoResult> response = new BleResponse<>();
                response.setMessage("");
                response.setSuccess(false);
                response.setData(new KeyInfoResult());
                callback.onReadKeyV2(response);
            }
        } else if (linkState != 1) {
            if (protocolVersion == 1) {
                BleResponse<BleDataItem> response = new BleResponse<>();
                response.setMessage("");
                response.setSuccess(false);
                response.setData(new BleDataItem());
                callback.onReadKey(response);
            } else {
                BleResponse<KeyInfoResult> response = new BleResponse<>();
                response.setMessage("");
                response.setSuccess(false);
                response.setData(new KeyInfoResult());
                callback.onReadKeyV2(response);
            }
        } else {
            // Cleared so a failure does not return data from an earlier read. The protocol-1 reply
            // builds a new object.
            readKey = null;
            startTimeout(3000L, LockState.STATE_READKEY);
            BlePacket readKeyPacket = PacketFactory.buildReadKey(secretKey, ProtocolUtil.currentBcdTime());
            LockBleClient.this.sendPacket(readKeyPacket);
        }
    }

    /**
     * Sends a handshake only. The 0x91 handler in STATE_READLOCKECODE returns the lock's code as
     * hex, and the timer resends the handshake up to three times.
     */
    public void readLockCode() {
        if (state != LockState.STATE_IDLE) {
            BleResponse<String> response = new BleResponse<>();
            response.setMessage("");
            response.setSuccess(false);
            callback.onReadLockCode(response);
        } else if (linkState != 1) {
            BleResponse<String> response = new BleResponse<>();
            response.setMessage("");
            response.setSuccess(false);
            callback.onReadLockCode(response);
        } else {
            startTimeout(3000L, LockState.STATE_READLOCKECODE);
            BlePacket handshakePacket = PacketFactory.buildHandshake(secretKey, ProtocolUtil.currentBcdTime());
            pendingPacket = handshakePacket;
            retryCount = 0;
            LockBleClient.this.sendPacket(handshakePacket);
        }
    }

    /**
     * Reads the lock's event log: a count query, then a start request, then one next request per
     * record, until the end reply or the 30 s timeout.
     */
    public void readLog() {
        if (state != LockState.STATE_IDLE) {
            BleResponse<List<LogEntry>> response = new BleResponse<>();
            response.setMessage("");
            response.setSuccess(false);
            response.setData(new ArrayList<LogEntry>());
            callback.onReadLog(response);
        } else if (linkState != 1) {
            BleResponse<List<LogEntry>> response = new BleResponse<>();
            response.setMessage("");
            response.setSuccess(false);
            response.setData(new ArrayList<LogEntry>());
            callback.onReadLog(response);
        } else {
            // The shared list is emptied before the read. Any list a previous callback received
            // changes too, because it is the same object.
            logEntries.clear();
            startTimeout(30000L, LockState.STATE_READLOG);
            BlePacket queryPacket = PacketFactory.buildQueryCount(secretKey, sessionKey);
            LockBleClient.this.sendPacket(queryPacket);
        }
    }

    /**
     * Calls the ready callback directly, with no state, link or auth check. The response built
     * here is not passed to it.
     */
    public void reportReady() {
        BleResponse<Void> response = new BleResponse<>();
        response.setSuccess(true);
        response.setMessage("");
        callback.onReportReady();
    }

    /**
     * Turns notifications on the handset with setCharacteristicNotification and writes the
     * client-configuration descriptor on the lock. gatt must be set, and the characteristic must
     * have that descriptor, or this throws.
     */
    public void setNotify(BluetoothGattCharacteristic characteristic, boolean enable) {
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(""));
        if (enable) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        } else {
            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }
        gatt.setCharacteristicNotification(characteristic, enable);
        gatt.writeDescriptor(descriptor);
    }

    /**
     * Sets how long the lock stays in offline mode, counted from now. Success needs the 0x87 reply
     * to echo the 5-byte time.
     */
    public void setOffline(int minutes) {
        if (state != LockState.STATE_IDLE) {
            BleResponse<Void> response = new BleResponse<>();
            response.setMessage("");
            response.setSuccess(false);
            callback.onSetOffline(response);
        } else if (linkState != 1) {
            BleResponse<Void> response = new BleResponse<>();
            response.setMessage("");
            response.setSuccess(false);
            callback.onSetOffline(response);
        } else {
            long now = new Date().getTime();
            // minutes × 60 is computed as an int before the long multiply. Values up to 35,791,394
            // minutes stay exact. For example, 30 minutes gives 1,800,000 ms.
            Date offlineEnd = new Date(now + minutes * 60 * 1000L);
            // This replaces offlineTime with a new array, which the 0x87 check then compares
            // against.
            offlineTime = ProtocolUtil.toBcdDateTime(offlineEnd);
            startTimeout(3000L, LockState.STATE_SETOFFLINE);
            BlePacket offlinePacket = PacketFactory.buildOfflineFrame(secretKey, offlineTime);
            LockBleClient.this.sendPacket(offlinePacket);
        }
    }

    /**
     * Writes to logcat at error level with a timestamp from the shared static formatter.
     */
    private void log(String label, String content) {
        Log.e(label, logTimeFormat.format(new Date()) + "" + content);
    }

    // 按高、低四位格式化一个字节
    private String formatNibbles(byte value) {
        // Splits a byte into its two 4-bit halves. Masking after promotion to int avoids sign
        // problems: 0xA5 gives high 10 and low 5, and 0x3A gives 3 and 10.
        int high = (value & 0xF0) >> 4;
        int low = value & 0x0F;
        return String.format("", high, low);
    }

    // 各应答命令解析时所需的最小负载长度
    private int minPayloadLength(int command) {
        // Returns, for each reply command, one more than the highest payload index its handler
        // reads. Shorter payloads are dropped before any handler runs.
        switch (command) {
            case 0x09:
                // Protocol 1 reads through index 14, so it needs 15 bytes. Protocol 2 needs 7,
                // since it reads index 6 and guards the longer fields itself.
                return protocolVersion == 1 ? 15 : 7;
            case 0x83:
                return 12;
            case 0x85:
            case 0x82:
                return 8;
            case 0x93:
            case 0x87:
                return 5;
            case 0x0C:
            case 0x0D:
            case 0x91:
                return 4;
            case 0x10:
                // The state when the reply arrives decides the length. A batch reads the count at
                // indices 6 and 7 (needs 8); a log read uses indices 4 and 5 (needs 6).
                return state == LockState.STATE_OPENLOCKBATCH ? 8 : 6;
            case 0x1E:
            case 0x1F:
            case 0x31:
                return 15;
            case 0x34:
                return 10;
            case 0x109:
            case 0x10C:
            case 0x10D:
            case 0x11E:
            case 0x11F:
            case 0x131:
            case 0x134:
            case 0x182:
            case 0x183:
            case 0x185:
            case 0x187:
            case 0x191:
            case 0x193:
                return 1;
            // Commands with no entry need no minimum. The handler switch has no case for them
            // either, so such frames are only logged.
            default:
                return 0;
        }
    }

    /**
     * Turns the first payload byte of an error reply into message text. The caller ensures at
     * least one byte through minPayloadLength.
     */
    private String describeError(byte[] data) {
        // Masking makes the code unsigned, so byte 0xF0 is matched as 240 rather than -16.
        int errorCode = data[0] & 0xFF;
        switch (errorCode) {
            case 6:  return "";
            case 20:  return "";
            case 21:  return "";
            case 22:  return "";
            case 23:  return "";
            case 24:  return "";
            case 36:  return "";
            case 52:  return "";
            case 53:  return "";
            case 54:  return "";
            case 55:  return "";
            case 56:  return "";
            case 57:  return "";
            case 64:  return "";
            case 65:  return "";
            case 68:  return "";
            case 240: return "";
            case 241: return "";
            case 242: return "";
            case 243: return "";
            case 244: return "";
            case 245: return "";
            case 246: return "";
            case 247: return "";
            case 255: return "";
            // Any code not listed gets the default text.
            default:  return "";
        }
    }

    /**
     * 设置收发日志监听
     *
     * @param listener 日志监听回调
     */
    public void setListener(BleLogListener listener) {
        // The listener receives raw chunks and parsed frames in both directions. It can be changed
        // or cleared to null at any time, since each use checks for null.
        this.listener = listener;
    }
}
