/*
 * JSON shape carrying a nodes array of servers; nodes stays null when the array is absent.
 */
package net.ixralia.network.topology.dto;

import java.util.List;

public class TopologyPayload {
	public List<ServerNode> nodes;
}
