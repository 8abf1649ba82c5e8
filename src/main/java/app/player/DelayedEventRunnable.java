package app.player;

import android.support.v4.media.session.p_2;

public final class DelayedEventRunnable implements Runnable {
  public final int kind;
  public final p_2 session;

  /**
   * The overloads differ only in the kind they fix: this one gives 4, (session, int, long) gives
   * 3, the format form gives 6 and the (name, long, long) form gives 0. Only the (int, session,
   * Object) form sets kind freely.
   */
  public DelayedEventRunnable(p_2 session, long l1, int i) {
    this.kind = 4;
    this.session = session;
  }

  public DelayedEventRunnable(p_2 session, int i, long l1) {
    this.kind = 3;
    this.session = session;
  }

  public DelayedEventRunnable(int kind, p_2 session, Object unused) {
    this.kind = kind;
    this.session = session;
  }

  public DelayedEventRunnable(p_2 session, f0.o_2 format, m0.g_2 evaluation) {
    this.kind = 6;
    this.session = session;
  }

  public DelayedEventRunnable(p_2 session, String name, long l1, long l2) {
    this.kind = 0;
    this.session = session;
  }

  @Override
  public final void run() {
    p_2 session = this.session;
    int kind = this.kind;
    switch (kind) {
      case 0:
        String logTag = i0.z_2.a;
        n0.d _playerSession = ((m0.x_2) session.c).a.s;
        _playerSession.J(
            _playerSession.I(), 1016, new n0.b_2(19));
        return;
      case 1:
        String logTag2 = i0.z_2.a;
        n0.d _playerSession2 = ((m0.x_2) session.c).a.s;
        _playerSession2.J(
            _playerSession2.I(), 1030, new n0.b_2(0));
        return;
      case 2:
        String logTag3 = i0.z_2.a;
        n0.d _playerSession3 = ((m0.x_2) session.c).a.s;
        _playerSession3.J(
            _playerSession3.I(), 1019, new n0.b_2(7));
        return;
      case 3:
        String logTag4 = i0.z_2.a;
        n0.d _playerSession4 = ((m0.x_2) session.c).a.s;
        _playerSession4.J(
            _playerSession4.G((t0.A_2) _playerSession4.d.e),
            1018,
            new n0.b_2(27));
        return;
      case 4:
        String logTag5 = i0.z_2.a;
        n0.d _playerSession5 = ((m0.x_2) session.c).a.s;
        _playerSession5.J(
            _playerSession5.G((t0.A_2) _playerSession5.d.e),
            1021,
            new n0.b_2(28));
        return;
      case 5:
        String logTag6 = i0.z_2.a;
        m0.A_2 _playerEngine = ((m0.x_2) session.c).a;
        n0.d _playerSession6 = _playerEngine.s;
        _playerSession6.J(_playerSession6.I(), 1015, new n0.c_2(5));
        return;
      // Kind 6 and any value outside 0 to 5 land here.
      default:
        String logTag7 = i0.z_2.a;
        m0.A_2 _playerEngine2 = ((m0.x_2) session.c).a;
        n0.d _playerSession7 = _playerEngine2.s;
        _playerSession7.J(_playerSession7.I(), 1017, new n0.c_2(2));
        return;
    }
  }
}
