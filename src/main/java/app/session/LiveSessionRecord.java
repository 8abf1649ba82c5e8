/*
 * Plain row of the live_session table, read by getSessions and bound by both adapters.
 */
package app.session;

import java.util.List;

public final class LiveSessionRecord {
    public List audienceQAList;
    public int voiceCreditsUsed;
    public long endTime;
    public long startTime;
    public String planId;
    public boolean isDemon;
    public int id;              // 自动生成的会话ID
}
