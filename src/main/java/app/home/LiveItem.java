package app.home;

import java.util.List;

import app.session.AudienceQuestion;

/**
 * A row of the review tab: one recorded live session of a plan.
 */
public final class LiveItem {
    public final String planId;
    public final String name;
    public final String platform;
    public final boolean isDemon;
    public final String startTime;
    public final String duration;
    public final int voiceCreditsUsed;
    public final List<AudienceQuestion> qaRecords;

    public LiveItem(String planId, String name, String platform, boolean isDemon, String startTime, String duration,
            int voiceCreditsUsed, List<AudienceQuestion> qaRecords) {
        this.planId = planId;
        this.name = name;
        this.platform = platform;
        this.isDemon = isDemon;
        this.startTime = startTime;
        this.duration = duration;
        this.voiceCreditsUsed = voiceCreditsUsed;
        this.qaRecords = qaRecords;
    }

    /**
     * The plan name, marked when the session was a demonstration.
     */
    public String getTitle() {
        return isDemon ? name + "（试播）" : name;
    }
}
