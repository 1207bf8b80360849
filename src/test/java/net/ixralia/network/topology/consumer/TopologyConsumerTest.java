/*
 * Feeds the consumer one valid topology message, then an unparseable body and an object with no
 * nodes. It checks that both nodes from the first message remain, so bad messages must leave the
 * snapshot unchanged.
 */
package net.ixralia.network.topology.consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.ixralia.hornetq.client.OOPMessage;
import net.ixralia.network.topology.Topology;

import org.junit.jupiter.api.Test;

class TopologyConsumerTest {
	@Test
	void appliesNodesAndKeepsThemOnBadMessages() {
		TopologyConsumer consumer = new TopologyConsumer();
		// The second node gives only an id, so its host stays null and its port 0.
		consumer.handle(new OOPMessage("{\"nodes\":[{\"id\":\"a\",\"host\":\"h\",\"port\":1},{\"id\":\"b\"}]}"));
		consumer.handle(new OOPMessage("bad"));
		consumer.handle(new OOPMessage("{}"));
		assertEquals(2, Topology.nodes().size());
		assertEquals("h", Topology.nodes().get(0).host);
	}
}
