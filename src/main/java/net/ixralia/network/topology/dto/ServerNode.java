/*
 * Mutable record of one server's id, host and port, with public fields that JSON reading fills.
 */
package net.ixralia.network.topology.dto;

public class ServerNode {
	public String id;
	public String host;
	public int port;
}
