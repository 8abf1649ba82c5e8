package app.session;

import java.util.ArrayList;
import java.util.List;

/**
 * An audience question of a live session with the answer it got; stored as "question::answer".
 */
public final class AudienceQuestion {
    public String question;
    public String answer;
    public String matchResult;

    public AudienceQuestion(String question, String answer) {
        this.question = question;
        this.answer = answer;
        this.matchResult = answer;
    }

    /**
     * Splits each "q::a" entry at its first "::"; null and empty entries are skipped.
     */
    public static ArrayList<AudienceQuestion> fromStrings(List<String> entries) {
        ArrayList<AudienceQuestion> questions = new ArrayList<>();
        if (entries != null) {
            for (String entry : entries) {
                if (entry == null || entry.isEmpty()) {
                    continue;
                }
                int split = entry.indexOf("::");
                questions.add(split < 0 ? new AudienceQuestion(entry, "")
                        : new AudienceQuestion(entry.substring(0, split), entry.substring(split + 2)));
            }
        }
        return questions;
    }
}
