package app.ui;

/**
 * A voice of the voice list: the server's id, its name, the trial audio URL and its type.
 */
public final class VoiceItem {
    public String id;
    public String name;
    public String url;
    public String type;
}
