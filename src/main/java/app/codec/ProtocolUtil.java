package app.codec;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class ProtocolUtil {

    /**
     * BCD码字节数组按半字节转换为数字字符串
     */
    public static String toHex(byte[] dat, int startIndex, int endIndex) {
        StringBuffer sb = new StringBuffer(dat.length * 2);
        for (int i = startIndex; i < endIndex; i++) {
            int v = (dat[i] & 0xf0) >>> 4;
            sb.append((byte) v);
            v = dat[i] & 0xf;
            sb.append((byte) v);
        }
        return sb.toString();
    }

    /**
     * 整数转换为BCD码
     */
    public static byte toBcd(byte i) {
        return (byte) (((byte) (i / 10)) << 4 | ((byte) (i % 10)));
    }

    /**
     * 解析BCD码
     */
    public static Date parseBcdDate(byte[] pBody, int iBegin, int iEnd) {
        try {
            String year = "20";
            year += ProtocolUtil.toHex(pBody, iBegin, iEnd);
            int oLen = iEnd - iBegin;
            if (oLen == 5) { // yyyyMMddHHmm

                DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
                return dateFormat.parse(year);

            } else if (oLen == 6) {// yyyyMMddHHmmss
                DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                return dateFormat.parse(year);
            } else {
                DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                return dateFormat.parse(year);
            }
        } catch (Exception ex) {
            return new Date();
        }
    }

    public static String toHexWithSeparator(byte[] byteData, String separator) {
        StringBuilder strBuilder = new StringBuilder();
        int k;
        for (int i = 0; i < byteData.length; i++) {
            k = byteData[i] & 0xFF;
            String hex = Integer.toHexString(k);
            if (hex.length() < 2) {
                strBuilder.append(0);
                strBuilder.append(hex + separator);
            } else {
                strBuilder.append(hex + separator);
            }
        }
        return strBuilder.toString();
    }

    public static boolean regionMatches(byte[] sourceBuff, int sourceOffset,
                                        byte[] matchBuff, int matchOffset, int numBytesToMatch) {
        if (sourceBuff.length < sourceOffset + numBytesToMatch
                || matchBuff.length < matchOffset + numBytesToMatch) {
            return false;
        }
        while ((numBytesToMatch--) > 0) {
            if (sourceBuff[sourceOffset++] != matchBuff[matchOffset++]) {
                return false;
            }
        }
        return true;
    }

    private static int[] crctab = {0x0000, 0x1021, 0x2042, 0x3063, 0x4084,
            0x50A5, 0x60C6, 0x70E7, 0x8108, 0x9129, 0xA14A, 0xB16B, 0xC18C,
            0xD1AD, 0xE1CE, 0xF1EF,};

    /**
     * 计算校验和.
     *
     * @param dats        ,消息字节集.
     * @param startOffset ,起始字节位置.
     * @param endOffset   ,结束字节位置.
     * @return 校验和
     */
    public static int crc16(byte[] dats, int startOffset, int endOffset) {
        int crc = 0;
        byte da;
        for (int i = startOffset; i < endOffset; i++) {
            da = (byte) (((byte) (crc >> 12)) & 0xFF);
            crc = ((crc << 4) & 0xFFFF) ^ crctab[(da ^ ((dats[i] >> 4) & 0x0F))
                    & 0xFF];
            da = (byte) (((byte) (crc >> 12)) & 0xFF);
            crc = ((crc << 4) & 0xFFFF) ^ crctab[(da ^ (dats[i] & 0x0F))
                    & 0xFF];
        }
        return crc;
    }

    /**
     * AES消息解码.
     *
     * @param msgData ,待解码的消息数据.
     * @param key     ,用于解密的秘钥数据.
     * @return ,返回消息解码后的明文.
     */
    public static byte[] aesDecrypt(byte[] msgData, byte[] key) {
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] encrypted;

            if ((msgData.length % 16) != 0) {// 长度非16字节的整数倍则补齐。
                encrypted = new byte[msgData.length + 16 - (msgData.length % 16)];
                System.arraycopy(msgData, 0, encrypted, 0, msgData.length);
                return cipher.doFinal(encrypted);
            } else {
                return cipher.doFinal(msgData);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return new byte[16];
        }
    }

    /**
     * AES消息编码.
     *
     * @param msgData ,待编码的消息数据.
     * @param key     ,用于加密的秘钥数据.
     * @return ,返回消息编码后的密文.
     */
    public static byte[] aesEncrypt(byte[] msgData, byte[] key) {
        if ((key.length % 16) != 0) {
            return new byte[16];
        }

        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            byte[] encrypted;

            if ((msgData.length % 16) != 0) {// 长度非16字节的整数倍则补齐。
                encrypted = new byte[msgData.length + 16 - (msgData.length % 16)];
                System.arraycopy(msgData, 0, encrypted, 0, msgData.length);
                return cipher.doFinal(encrypted);
            } else {
                return cipher.doFinal(msgData);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return new byte[16];
        }
    }

    /**
     * 对通信帧进行转义.
     *
     * @param pDatas ,经过解转义的数据帧.
     */
    public static byte[] escapeFrame(byte[] pDatas) {
        int iNum1 = 0;
        int iNum2 = 0;
        for (int i = 1; i < (pDatas.length - 2); i++) {
            if (pDatas[i] == (byte) 0x7e) {
                iNum1++;
            }
            if (pDatas[i] == (byte) 0x7d) {
                iNum2++;
            }
        }
        byte[] dats = new byte[pDatas.length + iNum1 + iNum2];
        dats[0] = (byte) 0x7e;
        dats[dats.length - 2] = (byte) 0x7e;
        dats[dats.length - 1] = (byte) 0x7e;
        int index = 1;
        for (int i = 1; i < pDatas.length - 2; i++) {
            if (pDatas[i] == 0x7e) {
                dats[index++] = 0x7d;
                dats[index++] = 0x5e;
            } else if (pDatas[i] == 0x7d) {
                dats[index++] = 0x7d;
                dats[index++] = 0x5d;
            } else {
                dats[index++] = pDatas[i];
            }
        }
        return dats;
    }


    /**
     * 由pIEC的前4个字节构造16字节认证块: 固定字节、原值、固定字节、取反值.
     */
    public static byte[] buildAuthBlock(byte[] pIEC) {
        return new byte[]{(byte) 0x41, (byte) 0x90, (byte) 0x30, (byte) 0x35,
                pIEC[0], pIEC[1], pIEC[2], pIEC[3], (byte) 0x83, (byte) 0x74,
                (byte) 0x7c, (byte) 0x8b, (byte) (pIEC[0] ^ 0xff),
                (byte) (pIEC[1] ^ 0xff), (byte) (pIEC[2] ^ 0xff),
                (byte) (pIEC[3] ^ 0xff),};
    }

    public static byte[] currentBcdDateTime() {
        Calendar calendar = Calendar.getInstance();
        return new byte[]{toBcd((byte) (calendar.get(Calendar.YEAR) - 2000)),
                toBcd((byte) (calendar.get(Calendar.MONTH) + 1)),
                toBcd((byte) calendar.get(Calendar.DATE)),
                toBcd((byte) calendar.get(Calendar.HOUR_OF_DAY)),
                toBcd((byte) calendar.get(Calendar.MINUTE)),
                toBcd((byte) calendar.get(Calendar.SECOND)),};
    }

    public static byte[] currentBcdTime() {
        Calendar calendar = Calendar.getInstance();
        return new byte[]{toBcd((byte) calendar.get(Calendar.HOUR_OF_DAY)),
                toBcd((byte) calendar.get(Calendar.MINUTE)),
                toBcd((byte) calendar.get(Calendar.SECOND)),};
    }

    public static byte[] toBcdDateTime(Date curdate) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(curdate);
            return new byte[]{toBcd((byte) (calendar.get(Calendar.YEAR) - 2000)),
                    toBcd((byte) (calendar.get(Calendar.MONTH) + 1)),
                    toBcd((byte) calendar.get(Calendar.DATE)),
                    toBcd((byte) calendar.get(Calendar.HOUR_OF_DAY)),
                    toBcd((byte) calendar.get(Calendar.MINUTE)),};
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 第一个字节与0x55异或, 其余三个字节依次与pMASK的前三个字节异或.
     */
    public static byte[] xorMask(byte[] pIEC, byte[] pMASK) {
        return new byte[]{(byte) (pIEC[0] ^ 0x55),
                (byte) (pIEC[1] ^ pMASK[0]), (byte) (pIEC[2] ^ pMASK[1]),
                (byte) (pIEC[3] ^ pMASK[2])};
    }

    public static byte checksum(byte[] DataBlock, byte[] AuthBlock) {
        return (byte) (AuthBlock[3]
                ^ AuthBlock[2]
                ^ AuthBlock[1]
                ^ AuthBlock[0]
                ^ DataBlock[3]
                ^ DataBlock[2]
                ^ DataBlock[1]
                ^ DataBlock[0]);
    }

    public static byte[] fromHex(String hexString) {
        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * 对通信帧进行解转义.
     */
    public static byte[] unescapeFrame(byte[] pDatas) {
        byte[] dats = new byte[pDatas.length];
        dats[0] = (byte) 0x7e;
        int index = 1;
        for (int i = 1; i < pDatas.length - 2; i++) {
            if ((pDatas[i] == 0x7d) && (pDatas[i + 1] == 0x5e)) {
                dats[index++] = 0x7e;
                i++;
            } else if ((pDatas[i] == 0x7d) && (pDatas[i + 1] == 0x5d)) {
                dats[index++] = 0x7d;
                i++;
            } else {
                dats[index++] = pDatas[i];
            }
        }
        dats[index++] = (byte) 0x7e;
        dats[index++] = (byte) 0x7e;
        byte[] dat = new byte[index];
        System.arraycopy(dats, 0, dat, 0, index);
        return dat;
    }

}
