package app.model;

/**
 * LockBleClient 回调的结果：是否成功、提示信息和附带数据（序列化为 JSON 时字段名为 obj）。
 */
public class BleResponse<T> {

    private boolean success;
    private String message;
    private T obj;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return obj;
    }

    public void setData(T obj) {
        this.obj = obj;
    }
}
