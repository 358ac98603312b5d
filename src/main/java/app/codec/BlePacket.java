package app.codec;

/**
 * 一个通信帧：命令码加明文负载。
 * <p>
 * 帧格式（转义前）：7E | 命令(2字节,高位在前) | 负载长度(1字节) | 负载 | CRC16(2字节) | 7E 7E。
 * 命令码与请求相同表示应答成功，加 0x100 表示出错（负载首字节为错误码）。
 * 发送时负载用由 secretKey 构造的 16 字节认证块做 AES/ECB 加密（补零到 16 的整数倍，长度字段仍为明文长度），
 * CRC16 覆盖命令、长度和（加密后的）负载，最后对首尾 7E 之间的字节转义（7E→7D 5E，7D→7D 5D）。
 */
class BlePacket {

    private final int command;
    private final byte[] payload;

    BlePacket(int command, byte[] payload) {
        this.command = command;
        this.payload = payload;
    }

    public int getCommand() {
        return command;
    }

    public byte[] getPayload() {
        return payload;
    }

    /**
     * 未加密、未转义的明文帧（用于日志）
     */
    public byte[] getRaw() {
        return frame(payload);
    }

    /**
     * 加密负载、组帧并转义，得到写入 BLE 的字节
     */
    public byte[] encode(byte[] secretKey) {
        byte[] body = ProtocolUtil.aesEncrypt(payload, ProtocolUtil.buildAuthBlock(secretKey));
        return ProtocolUtil.escapeFrame(frame(body));
    }

    private byte[] frame(byte[] body) {
        byte[] dats = new byte[body.length + 8];
        dats[0] = (byte) 0x7e;
        dats[1] = (byte) (command >> 8);
        dats[2] = (byte) command;
        dats[3] = (byte) payload.length;
        System.arraycopy(body, 0, dats, 4, body.length);
        int crc = ProtocolUtil.crc16(dats, 1, body.length + 4);
        dats[body.length + 4] = (byte) (crc >> 8);
        dats[body.length + 5] = (byte) crc;
        dats[body.length + 6] = (byte) 0x7e;
        dats[body.length + 7] = (byte) 0x7e;
        return dats;
    }
}
