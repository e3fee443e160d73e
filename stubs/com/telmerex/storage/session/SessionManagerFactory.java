package com.telmerex.storage.session;

/**
 * Stand-in for the framework's access to its preview session manager.
 */
public final class SessionManagerFactory {

    private static final SessionManager SESSION_MANAGER = new SessionManager();

    private SessionManagerFactory() {}

    public static SessionManager getSessionManager() {
        return SESSION_MANAGER;
    }
}
