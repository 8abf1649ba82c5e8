package app.session;

/**
 * The session statements of one database: obj1 the database, obj2 the insert adapter and obj3
 * the update adapter. LiveSessionDao runs its queries through them.
 */
public final class LiveSessionDaoImpl {
    public final Object obj1, obj2, obj3;

    public LiveSessionDaoImpl(Object database, Object insertAdapter, Object updateAdapter) {
        this.obj1 = database;
        this.obj2 = insertAdapter;
        this.obj3 = updateAdapter;
    }
}
