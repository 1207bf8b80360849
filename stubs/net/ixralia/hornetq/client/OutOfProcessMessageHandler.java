// Stand-in for the message bus client's handler of out-of-process messages.
package net.ixralia.hornetq.client;

public interface OutOfProcessMessageHandler {
	void handle(OOPMessage message);
}
