/*
 * Process-wide snapshot of known server nodes: update swaps in a new list whole, and nodes returns
 * the current one.
 */
package net.ixralia.network.topology;

import java.util.List;

import net.ixralia.network.topology.dto.ServerNode;

public final class Topology {
	private static volatile List<ServerNode> nodes = List.of();

	public static void update(List<ServerNode> nodes) {
		// List.copyOf stores an unmodifiable copy, so later edits to the caller's list never show
		// here; it throws on a null list or element.
		Topology.nodes = List.copyOf(nodes);
	}

	public static List<ServerNode> nodes() {
		return nodes;
	}
}
