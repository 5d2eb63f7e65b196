/*
 * Maps each remote-control key to a fixed Base64 code string, kept as text and handed out
 * unchanged by getCode.
 */
package core.remote.tv.client.keys;

/**
 * The TV's remote keys with their IRCC codes (Base64), from the TV maker's published code list.
 */
public enum RemoteKey {
    /**
     * The keys come in groups: power and input, volume and channels, playback, navigation, and
     * then the digits, with Num0 last.
     */
    WakeUp("AAAAAQAAAAEAAAAuAw=="),
    PowerOff("AAAAAQAAAAEAAAAvAw=="),
    Input("AAAAAQAAAAEAAAAlAw=="),
    Mute("AAAAAQAAAAEAAAAUAw=="),
    VolumeUp("AAAAAQAAAAEAAAASAw=="),
    VolumeDown("AAAAAQAAAAEAAAATAw=="),
    ChannelUp("AAAAAQAAAAEAAAAQAw=="),
    ChannelDown("AAAAAQAAAAEAAAARAw=="),
    Play("AAAAAgAAAJcAAAAaAw=="),
    Pause("AAAAAgAAAJcAAAAZAw=="),
    Next("AAAAAgAAAJcAAAA9Aw=="),
    Prev("AAAAAgAAAJcAAAA8Aw=="),
    Rewind("AAAAAgAAAJcAAAAbAw=="),
    Forward("AAAAAgAAAJcAAAAcAw=="),
    DpadCenter("AAAAAQAAAAEAAABlAw=="),
    Up("AAAAAQAAAAEAAAB0Aw=="),
    Down("AAAAAQAAAAEAAAB1Aw=="),
    Left("AAAAAQAAAAEAAAA0Aw=="),
    Right("AAAAAQAAAAEAAAAzAw=="),
    Exit("AAAAAQAAAAEAAABjAw=="),
    Home("AAAAAQAAAAEAAABgAw=="),
    Num1("AAAAAQAAAAEAAAAAAw=="),
    Num2("AAAAAQAAAAEAAAABAw=="),
    Num3("AAAAAQAAAAEAAAACAw=="),
    Num4("AAAAAQAAAAEAAAADAw=="),
    Num5("AAAAAQAAAAEAAAAEAw=="),
    Num6("AAAAAQAAAAEAAAAFAw=="),
    Num7("AAAAAQAAAAEAAAAGAw=="),
    Num8("AAAAAQAAAAEAAAAHAw=="),
    Num9("AAAAAQAAAAEAAAAIAw=="),
    Num0("AAAAAQAAAAEAAAAJAw==");

    /**
     * Nothing here decodes or checks the code.
     */
    private final String code;

    RemoteKey(String code) {
        this.code = code;
    }

    /**
     * Returns the Base64 text itself, not the bytes it stands for.
     */
    public String getCode() {
        return code;
    }
}
