package app.model;

/**
 * 初始化锁编号的结果（应答不带数据）。
 */
public class KeyNumberResult {
}
