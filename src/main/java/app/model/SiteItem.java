package app.model;

/**
 * A node of the area/site/FSU tree (area, site, FSU or camera) with its state.
 */
public class SiteItem {

    private String id;
    private String name;
    private String title;
    private String alias;
    private int type;
    private int nodeType;
    private int nodeFlag;
    private int parentId;
    private String fsuId;
    private int fsuType;
    private int lscCode;
    private String areaId;
    private String areaName;
    private int state;
    private String stateCode;
    private int onlineState;
    private String serviceState;
    private String statusText;
    private String latitude;
    private String longitude;
    private String videoIp;
    private String videoPort;
    private String clientPort;
    private int channelNo;
    private String userName;
    private String username;
    private String password;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlias() {
        return alias;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getNodeType() {
        return nodeType;
    }

    public void setNodeType(int nodeType) {
        this.nodeType = nodeType;
    }

    public int getNodeFlag() {
        return nodeFlag;
    }

    public void setNodeFlag(int nodeFlag) {
        this.nodeFlag = nodeFlag;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getFsuId() {
        return fsuId;
    }

    public void setFsuId(String fsuId) {
        this.fsuId = fsuId;
    }

    public int getFsuType() {
        return fsuType;
    }

    public void setFsuType(int fsuType) {
        this.fsuType = fsuType;
    }

    public int getLscCode() {
        return lscCode;
    }

    public void setLscCode(int lscCode) {
        this.lscCode = lscCode;
    }

    public String getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getStateCode() {
        return stateCode;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public int getOnlineState() {
        return onlineState;
    }

    public void setOnlineState(int onlineState) {
        this.onlineState = onlineState;
    }

    /** The work state of an FSU node: its "state" (0 unauthorised, 1 project, 2 test...). */
    public int getWorkState() {
        return state;
    }

    public String getServiceState() {
        return serviceState;
    }

    public void setServiceState(String serviceState) {
        this.serviceState = serviceState;
    }

    /** The node's kind within its level (its "nodeType", e.g. 2 a camera among the devices). */
    public int getStatus() {
        return nodeType;
    }

    public String getStatusText() {
        return statusText;
    }

    /** The node's level in the tree (its "type": 0 area, 1 site, 2 FSU, 3 device or camera). */
    public int getLevel() {
        return type;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getVideoIp() {
        return videoIp;
    }

    public void setVideoIp(String videoIp) {
        this.videoIp = videoIp;
    }

    public String getVideoPort() {
        return videoPort;
    }

    public void setVideoPort(String videoPort) {
        this.videoPort = videoPort;
    }

    public String getClientPort() {
        return clientPort;
    }

    public void setClientPort(String clientPort) {
        this.clientPort = clientPort;
    }

    public int getChannelNo() {
        return channelNo;
    }

    public void setChannelNo(int channelNo) {
        this.channelNo = channelNo;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
