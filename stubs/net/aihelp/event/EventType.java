// Stand-in for the AIHelp SDK's event types (net.aihelp.event.EventType).
package net.aihelp.event;

public enum EventType {
    INITIALIZATION, USER_LOGIN, MESSAGE_ARRIVAL, UNREAD_TASK_COUNT
}
