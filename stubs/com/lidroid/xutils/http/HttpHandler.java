// Stand-in for xUtils' HttpHandler (com.lidroid.xutils): only its State, the states of a download.
// The app stores a state as its number (ordinal) and reads it back with valueOf(int).
package com.lidroid.xutils.http;

public class HttpHandler {

    public enum State {
        WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS;

        /** The state of a stored number; WAITING for a number no state has. */
        public static State valueOf(int value) {
            return value >= 0 && value < values().length ? values()[value] : WAITING;
        }
    }
}
