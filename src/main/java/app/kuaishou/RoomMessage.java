/*
 * Immutable room event: nickname, a kind code (1 comment, 2 join, 4 like as used here) and
 * optional text.
 */
package app.kuaishou;

public final class RoomMessage {
    public final int type;
    public final String nickname;
    public final String text;

    public RoomMessage(String nickname, int type, String text) {
        super();
        this.type = type;
        this.nickname = nickname;
        this.text = text;
    }
}
