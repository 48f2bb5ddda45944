// Stand-in for the AIHelp SDK's event acknowledgment (net.aihelp.event.Acknowledgment); callers never answer it.
package net.aihelp.event;

public interface Acknowledgment {
}
