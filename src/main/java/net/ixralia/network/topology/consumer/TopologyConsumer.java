/*
 * Applies topology updates that arrive as out-of-process messages. Each message is re-encoded to
 * JSON, read as a TopologyPayload, and its nodes are passed to Topology.update.
 */
package net.ixralia.network.topology.consumer;

import net.ixralia.core.utils.JsonUtils;
import net.ixralia.hornetq.client.OOPMessage;
import net.ixralia.hornetq.client.OutOfProcessMessageHandler;
import net.ixralia.network.topology.Topology;
import net.ixralia.network.topology.dto.TopologyPayload;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TopologyConsumer implements OutOfProcessMessageHandler {

	private static final Logger logger = LoggerFactory.getLogger(TopologyConsumer.class);

	@Override
	public void handle(OOPMessage message) {
		try {
			TopologyPayload payload = JsonUtils.read(message.toJson().encode(), TopologyPayload.class);
			Topology.update(payload.nodes);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

}
