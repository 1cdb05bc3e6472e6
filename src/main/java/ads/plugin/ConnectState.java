package ads.plugin;

public enum ConnectState {
    STATE_CONNECT_START,
    STATE_CONNECTED,
    STATE_DISCONNECT
}
