/*
 * Keeps the shared Topology in step with everything stored under the etcd topology prefix. The
 * constructor opens a prefix watch, then runs one full load on the calling thread. Each watch
 * response that carries events queues another full reload on a single virtual-thread executor. A
 * reload reads every key under the prefix, decodes the servers and passes them to Topology.update,
 * so the topology always comes from a complete snapshot rather than from single events. close
 * stops the watch and then the executor.
 */
package net.ixralia.network.topology.consumer;

import io.etcd.jetcd.ByteSequence;
import io.etcd.jetcd.Client;
import io.etcd.jetcd.KV;
import io.etcd.jetcd.Watch;
import io.etcd.jetcd.kv.GetResponse;
import io.etcd.jetcd.options.GetOption;
import io.etcd.jetcd.options.WatchOption;
import io.etcd.jetcd.watch.WatchResponse;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.ixralia.network.topology.Topology;
import net.ixralia.server.etcd.store.ServerEtcdCodec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Watches the etcd topology prefix and reloads the topology from etcd whenever the prefix content changes (any
 * update reloads the full prefix).
 */
public final class EtcdTopologyWatcher implements AutoCloseable {
	private static final Logger logger = LoggerFactory.getLogger(EtcdTopologyWatcher.class);

	/**
	 * Bounds each prefix read; when it times out, the reload logs an error and the topology keeps
	 * its previous contents.
	 */
	private static final int TIMEOUT_SECONDS = 5;

	private final KV kvClient;
	private final Watch.Watcher watcher;
	private final ExecutorService reloadExecutor;

	public EtcdTopologyWatcher(Client client) {
		if (client == null) {
			throw new IllegalStateException("etcd is not available");
		}
		this.kvClient = client.getKVClient();
		// With one thread, queued reloads run one at a time in the order they were submitted.
		this.reloadExecutor = Executors
				.newSingleThreadExecutor(Thread.ofVirtual().name("etcd-topology-reload").factory());

		String prefix = ServerEtcdCodec.topologyPrefix();
		WatchOption opts = WatchOption.builder().isPrefix(true).build();
		this.watcher = client.getWatchClient().watch(ByteSequence.from(prefix, StandardCharsets.UTF_8), opts,
				this::onWatchResponse);

		logger.info("Watching etcd topology prefix {}", prefix);
		// Runs synchronously, so when the read succeeds the topology is filled before the
		// constructor returns.
		reload();
	}

	private void onWatchResponse(WatchResponse response) {
		// Responses with no events carry no key change and would only repeat the last load.
		if (response.getEvents().isEmpty()) {
			return;
		}
		// reload off the jetcd watch-dispatch thread
		reloadExecutor.execute(this::reload);
	}

	/**
	 * Synchronized so the constructor's load and the executor's reloads never call Topology.update
	 * concurrently.
	 */
	private synchronized void reload() {
		String prefix = ServerEtcdCodec.topologyPrefix();
		try {
			GetResponse response = kvClient
					.get(ByteSequence.from(prefix, StandardCharsets.UTF_8),
							GetOption.builder().isPrefix(true).build())
					.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
			Topology.update(ServerEtcdCodec.decodeAllServers(response.getKvs()));
		} catch (InterruptedException e) {
			// Restores the interrupt flag, which shutdownNow in close can set on a reload still
			// running.
			Thread.currentThread().interrupt();
			logger.warn("Interrupted while reloading topology from etcd");
		} catch (Exception e) {
			logger.error("Failed to reload topology from etcd prefix {}", prefix, e);
		}
	}

	/** Computes the encoded tag key segment. */
	public static String encodeTagSegment(String tag) {
		return ServerEtcdCodec.encodeTag(tag);
	}

	@Override
	public void close() {
		watcher.close();
		reloadExecutor.shutdownNow();
	}
}
