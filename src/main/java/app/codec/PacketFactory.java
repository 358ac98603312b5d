package app.codec;

/**
 * 构造各请求帧、解析应答帧（帧格式见 BlePacket）。
 * <p>
 * 钥匙侧命令的负载以认证头开始：带会话密钥的为 会话密钥(4) + 校验字节(会话密钥与业务密钥逐字节异或)；
 * 带时间的为 BCD 时间 + 业务密钥按时间前三字节做的掩码(4)。
 * 0x8x/0x9x 为经钥匙转发给锁的命令。
 */
class PacketFactory {

    static final int CMD_READ_KEY = 0x09;
    static final int CMD_BATCH_START = 0x0C;
    static final int CMD_BATCH_ITEM = 0x0D;
    static final int CMD_QUERY_COUNT = 0x10;
    static final int CMD_LOG_START = 0x1E;
    static final int CMD_LOG_NEXT = 0x1F;
    static final int CMD_INIT_KEY = 0x31;
    static final int CMD_SET_KEY_TIME = 0x34;
    static final int CMD_KEY_CHECK = 0x83;
    static final int CMD_INIT_LOCK_CODE = 0x85;
    static final int CMD_OFFLINE = 0x87;
    static final int CMD_HANDSHAKE = 0x91;
    static final int CMD_LOCK_ACTION = 0x93;

    /**
     * 解转义、校验 CRC 并解密负载；帧不完整或校验失败时返回 null
     */
    static BlePacket parseFrame(byte[] data, byte[] secretKey) {
        if (data.length < 8 || data[0] != (byte) 0x7e) {
            return null;
        }
        byte[] frame = ProtocolUtil.unescapeFrame(data);
        int end = frame.length - 4;
        if (end < 4) {
            return null;
        }
        int crc = ((frame[end] & 0xFF) << 8) | (frame[end + 1] & 0xFF);
        if (crc != ProtocolUtil.crc16(frame, 1, end)) {
            return null;
        }
        int command = ((frame[1] & 0xFF) << 8) | (frame[2] & 0xFF);
        int length = frame[3] & 0xFF;
        byte[] body = new byte[end - 4];
        System.arraycopy(frame, 4, body, 0, body.length);
        if (body.length < length) {
            return null;
        }
        byte[] plain = ProtocolUtil.aesDecrypt(body, ProtocolUtil.buildAuthBlock(secretKey));
        byte[] payload = new byte[length];
        System.arraycopy(plain, 0, payload, 0, length);
        return new BlePacket(command, payload);
    }

    static BlePacket buildReadKey(byte[] secretKey, byte[] bcdTime) {
        return new BlePacket(CMD_READ_KEY, timeAuth(secretKey, bcdTime));
    }

    static BlePacket buildInitKey(byte[] secretKey) {
        return new BlePacket(CMD_INIT_KEY, timeAuth(secretKey, ProtocolUtil.currentBcdDateTime()));
    }

    static BlePacket buildSetKeyTime(byte[] secretKey, byte[] sessionKey, byte[] keyTime) {
        return new BlePacket(CMD_SET_KEY_TIME, concat(sessionAuth(secretKey, sessionKey), keyTime));
    }

    static BlePacket buildHandshake(byte[] secretKey, byte[] bcdTime) {
        return new BlePacket(CMD_HANDSHAKE, timeAuth(secretKey, bcdTime));
    }

    static BlePacket buildOfflineFrame(byte[] secretKey, byte[] offlineTime) {
        return new BlePacket(CMD_OFFLINE, timeAuth(secretKey, offlineTime));
    }

    static BlePacket buildQueryCount(byte[] secretKey, byte[] sessionKey) {
        return new BlePacket(CMD_QUERY_COUNT, sessionAuth(secretKey, sessionKey));
    }

    static BlePacket buildLogStart(byte[] secretKey, byte[] sessionKey) {
        return new BlePacket(CMD_LOG_START, sessionAuth(secretKey, sessionKey));
    }

    static BlePacket buildLogNext(byte[] secretKey, byte[] sessionKey) {
        return new BlePacket(CMD_LOG_NEXT, sessionAuth(secretKey, sessionKey));
    }

    static BlePacket buildBatchStart(byte[] secretKey, byte[] sessionKey) {
        return new BlePacket(CMD_BATCH_START, sessionAuth(secretKey, sessionKey));
    }

    /**
     * 离线授权一条：认证头 | 标志(1) | 开始时间(5) | 结束时间(5) | 锁ID(4) | 锁编号(4) | 钥匙实体码
     */
    static BlePacket buildOpenBatchItem(byte[] secretKey, byte[] sessionKey, byte[] entityKey, byte flag,
                                        byte[] start, byte[] end, byte[] lockId, byte[] lockCode) {
        byte[] item = concat(concat(concat(new byte[]{flag}, start), concat(end, lockId)), concat(lockCode, entityKey));
        return new BlePacket(CMD_BATCH_ITEM, concat(sessionAuth(secretKey, sessionKey), item));
    }

    /**
     * 钥匙校验：用户钥匙(8) | 挑战码(8)
     */
    static BlePacket buildKeyCheck(byte[] userKey, byte[] challenge) {
        return new BlePacket(CMD_KEY_CHECK, concat(userKey, challenge));
    }

    /**
     * 初始化锁编号：原锁编号(4) | 新锁编号(4) | 用户钥匙(8)
     */
    static BlePacket buildInitLockCode(byte[] lockCode, byte[] newLockCode, byte[] userKey) {
        return new BlePacket(CMD_INIT_LOCK_CODE, concat(concat(lockCode, newLockCode), userKey));
    }

    /**
     * 开/关锁：锁ID(4) | 动作(1: 0x55 开, 0x66 关) | 模式(1) | 用户钥匙(8) | 校验(锁ID与业务密钥异或) | 事件源
     */
    static BlePacket buildLockAction(byte[] secretKey, byte[] lockId, byte[] eventSource, byte action,
                                     byte[] userKey, byte mode) {
        byte[] head = concat(lockId, new byte[]{action, mode});
        byte[] check = new byte[]{ProtocolUtil.checksum(lockId, secretKey)};
        return new BlePacket(CMD_LOCK_ACTION, concat(concat(head, userKey), concat(check, eventSource)));
    }

    private static byte[] sessionAuth(byte[] secretKey, byte[] sessionKey) {
        return concat(sessionKey, new byte[]{ProtocolUtil.checksum(sessionKey, secretKey)});
    }

    private static byte[] timeAuth(byte[] secretKey, byte[] bcdTime) {
        return concat(bcdTime, ProtocolUtil.xorMask(secretKey, bcdTime));
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] dats = new byte[a.length + b.length];
        System.arraycopy(a, 0, dats, 0, a.length);
        System.arraycopy(b, 0, dats, a.length, b.length);
        return dats;
    }
}
