// Stand-in for the message bus client's out-of-process message, built from its text body.
package net.ixralia.hornetq.client;

import io.vertx.core.json.JsonObject;

public class OOPMessage {
	private final String body;

	public OOPMessage(String body) {
		this.body = body;
	}

	public JsonObject toJson() {
		return new JsonObject(body);
	}
}
