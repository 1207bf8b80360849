/*
 * Runs the etcd-backed watcher against a real etcd process on loopback. It checks that keys under
 * the topology prefix are loaded on construction and later puts are followed, and that a null
 * client is rejected and tag segments are URL-encoded.
 */
package net.ixralia.network.topology.consumer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.etcd.jetcd.ByteSequence;
import io.etcd.jetcd.Client;

import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import net.ixralia.network.topology.Topology;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EtcdTopologyWatcherTest {
	/**
	 * Client port 23791 and peer port 23792 avoid etcd's default ports.
	 */
	private static final String URL = "http://127.0.0.1:23791";

	@Test
	void loadsAndFollowsPrefix(@TempDir Path dir) throws Exception {
		// Needs an etcd binary on the PATH; the JUnit temp dir gives each run an empty data store,
		// and the process output is discarded.
		ProcessBuilder builder = new ProcessBuilder("etcd", "--data-dir", dir.toString(), "--listen-client-urls", URL,
				"--advertise-client-urls", URL, "--listen-peer-urls", "http://127.0.0.1:23792")
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD);
		// Lets etcd start on arm64 hosts, where it refuses to run unless this variable is set.
		builder.environment().put("ETCD_UNSUPPORTED_ARCH", "arm64");
		Process etcd = builder.start();
		try (Client client = Client.builder().endpoints(URL).build()) {
			put(client, "s1");
			try (EtcdTopologyWatcher watcher = new EtcdTopologyWatcher(client)) {
				// s1 was written before the watcher existed, so the constructor must load existing
				// keys before returning.
				assertEquals("s1", Topology.nodes().get(0).id);
				put(client, "s2");
				// Polls at most 50 times at 100 ms each, about five seconds, for the watch event
				// to arrive.
				for (int i = 0; i < 50 && Topology.nodes().size() < 2; i++) {
					Thread.sleep(100);
				}
				// If the event never came, get(1) throws IndexOutOfBoundsException instead of
				// failing the assertion.
				assertEquals("s2", Topology.nodes().get(1).id);
			}
		} finally {
			// Runs even when an assertion fails, so the etcd process is stopped.
			etcd.destroy();
		}
	}

	private static void put(Client client, String id) throws Exception {
		// Key is the topology prefix plus the id, and the value is JSON holding only the id; get
		// waits at most 10 seconds, then throws TimeoutException.
		client.getKVClient().put(ByteSequence.from("/ixralia/topology/" + id, UTF_8),
				ByteSequence.from("{\"id\":\"" + id + "\"}", UTF_8)).get(10, TimeUnit.SECONDS);
	}

	@Test
	void rejectsNullClientAndEncodesTags() {
		assertThrows(IllegalStateException.class, () -> new EtcdTopologyWatcher(null));
		// Form-style URL encoding: the slash becomes %2F and the space becomes +.
		assertEquals("rack%2F1+a", EtcdTopologyWatcher.encodeTagSegment("rack/1 a"));
	}
}
