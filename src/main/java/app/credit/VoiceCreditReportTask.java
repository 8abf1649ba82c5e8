package app.credit;

import com.garrato.af_pub.core.CoreService;

import app.session.LiveSessionDao;

/**
 * Records voice credits spent after the live session ended on the newest session row. Runs on
 * its own thread because the database must not be written from the main thread.
 */
public final class VoiceCreditReportTask implements Runnable {
    public final CoreService service;
    public final LiveSessionDao dao;
    public final int amount;

    public VoiceCreditReportTask(CoreService service, LiveSessionDao dao, int amount) {
        this.service = service;
        this.dao = dao;
        this.amount = amount;
    }

    @Override
    public void run() {
        dao.addCreditsToLatest(amount);
    }
}
