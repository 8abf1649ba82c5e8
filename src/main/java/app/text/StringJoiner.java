package app.text;

import android.widget.EditText;

import app.core3.Logger;

/**
 * Small text helpers shared across the app: joining, field text, log lines and state names.
 */
public final class StringJoiner {

    private StringJoiner() {
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    /**
     * The label followed by the number, as in "预计消耗文案点数：3".
     */
    public static String concat(int number, String label) {
        return label + number;
    }

    public static String join(String first, String second) {
        return first + second;
    }

    public static String join(StringBuilder builder, Object value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }

    public static String textOf(EditText editText) {
        return editText.getText().toString();
    }

    public static String trimmedText(EditText editText) {
        return editText.getText().toString().trim();
    }

    public static void logWithValue(String prefix, Object value, String tag) {
        Logger.debug(tag, prefix + value);
    }

    public static void logElementPresence(String prefix, Object element, String tag) {
        Logger.debug(tag, prefix + (element != null ? "已找到" : "未找到"));
    }

    /**
     * Live state as the interactors report it: 1 on air, 2 off air, 3 detection failed.
     */
    public static String stateName(int state) {
        switch (state) {
            case 1:
                return "直播中";
            case 2:
                return "未开播";
            case 3:
                return "检测异常";
            default:
                return "未知状态" + state;
        }
    }

    /**
     * Room message type: 1 comment, 2 enter, 3 gift, 4 like, 5 fetch error.
     */
    public static String typeName(int type) {
        switch (type) {
            case 1:
                return "评论";
            case 2:
                return "进入";
            case 3:
                return "礼物";
            case 4:
                return "点赞";
            case 5:
                return "获取失败";
            default:
                return "未知类型" + type;
        }
    }
}
