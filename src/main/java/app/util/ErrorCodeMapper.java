package app.util;

/**
 * Maps a launch check's outcome code to the prompt it needs: 5 (overlay permission) gives 4, 6
 * (notifications) gives 5 and 7 (volume-key service) gives 6; anything else gives 0.
 */
public final class ErrorCodeMapper {
    private ErrorCodeMapper() {
    }

    public static int mapErrorCode(int code) {
        return code >= 5 && code <= 7 ? code - 1 : 0;
    }
}
