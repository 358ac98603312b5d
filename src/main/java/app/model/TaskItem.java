package app.model;

/**
 * A work order task.
 */
public class TaskItem {

    private String taskId;
    private String taskName;
    private String taskType;
    private String taskTypeKey;
    private String typeKey;
    private String taskDetail;
    private String requiredEndTime;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getTaskTypeKey() {
        return taskTypeKey;
    }

    public void setTaskTypeKey(String taskTypeKey) {
        this.taskTypeKey = taskTypeKey;
    }

    public String getTypeKey() {
        return typeKey;
    }

    public void setTypeKey(String typeKey) {
        this.typeKey = typeKey;
    }

    public String getTaskDetail() {
        return taskDetail;
    }

    public void setTaskDetail(String taskDetail) {
        this.taskDetail = taskDetail;
    }

    public String getRequiredEndTime() {
        return requiredEndTime;
    }

    public void setRequiredEndTime(String requiredEndTime) {
        this.requiredEndTime = requiredEndTime;
    }
}
