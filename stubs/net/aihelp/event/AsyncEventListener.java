// Stand-in for the AIHelp SDK's async event listener (net.aihelp.event.AsyncEventListener).
package net.aihelp.event;

public interface AsyncEventListener {
    void onAsyncEventReceived(String jsonEventData, Acknowledgment ack);
}
