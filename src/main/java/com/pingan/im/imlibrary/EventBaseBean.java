package com.pingan.im.imlibrary;

/**
 * Events the IM screens post on the EventBus.
 */
public class EventBaseBean {

    /** An action name, with an optional text (msg) or object (obj). */
    public static class EventActionBean {
        private final String action;
        public String msg;
        public Object obj;

        public EventActionBean(String action) {
            this.action = action;
        }

        public EventActionBean(String action, Object obj) {
            this.action = action;
            this.obj = obj;
        }

        public String getAction() {
            return action;
        }
    }
}
