// Stand-in for the server module's etcd codec: one server per key, its value the server's JSON.
package net.ixralia.server.etcd.store;

import io.etcd.jetcd.KeyValue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.ixralia.core.utils.JsonUtils;
import net.ixralia.network.topology.dto.ServerNode;

public final class ServerEtcdCodec {
	public static String topologyPrefix() {
		return "/ixralia/topology/";
	}

	public static List<ServerNode> decodeAllServers(List<KeyValue> kvs) {
		return kvs.stream()
				.map(kv -> JsonUtils.read(kv.getValue().toString(StandardCharsets.UTF_8), ServerNode.class))
				.toList();
	}

	public static String encodeTag(String tag) {
		return URLEncoder.encode(tag, StandardCharsets.UTF_8);
	}
}
