/*
 * Manual driver that connects to etcd at the address in the etcd system property, by default local
 * port 2379, starts the watcher and prints the node list as JSON. Each non-blank stdin line is
 * then handed to the consumer as a message body, and the list is printed again after every line
 * until end of input.
 */
package net.ixralia.network.topology.consumer;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.etcd.jetcd.Client;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import net.ixralia.hornetq.client.OOPMessage;
import net.ixralia.network.topology.Topology;

public class TopologyExample {
	public static void main(String[] args) throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		TopologyConsumer consumer = new TopologyConsumer();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		// Resources close in reverse order, so the watcher closes before the client it uses.
		try (Client client = Client.builder().endpoints(System.getProperty("etcd", "http://localhost:2379")).build();
				EtcdTopologyWatcher watcher = new EtcdTopologyWatcher(client)) {
			System.out.println(mapper.writeValueAsString(Topology.nodes()));
			for (String line; (line = in.readLine()) != null;) {
				if (!line.isBlank()) {
					consumer.handle(new OOPMessage(line));
				}
				System.out.println(mapper.writeValueAsString(Topology.nodes()));
			}
		}
	}
}
