/*
 * Holds one session as formatted for display by getSessions, and prints it for logging.
 */
package app.session;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** 用于显示的直播会话数据类 */
public final class LiveSessionDisplay {
    public int id;
    public String planId;
    public boolean isDemon;
    public String startTime;      // 格式化后的时间字符串
    public String duration;       // 格式化的持续时间字符串
    public int voiceCreditsUsed;
    public ArrayList audienceQAList;

    @Override
    public final String toString() {
        // Prints every field except isDemon. Each question-answer pair goes on its own line as
        // question, full-width colon, then answer, and a null or empty list prints as [].
        StringBuilder sb = new StringBuilder();
        sb.append("LiveSession {");
        sb.append("id=").append(id);
        sb.append(", planID='").append(planId).append("'");
        sb.append(", startTime=").append(startTime);
        sb.append(", duration=").append(duration);
        sb.append(", voiceCreditsUsed=").append(voiceCreditsUsed);
        sb.append(", audienceQAList=[");

        List questionAnswers = audienceQAList;
        if (questionAnswers != null && !questionAnswers.isEmpty()) {
            Iterator iterator = questionAnswers.iterator();
            while (iterator.hasNext()) {
                AudienceQuestion qa = (AudienceQuestion) iterator.next();
                sb.append("\n  ").append(qa.question).append("：").append(qa.answer);
            }
            sb.append("\n");
        }
        sb.append("]");

        sb.append("}");
        return sb.toString();
    }
}
