/*
 * Holds one route's id, end points, total route and creation time as strings; only setters exist,
 * so the shown code never reads these fields back.
 */
package com.pelsator.icecreamtracker;

/**
 * A route from the backend's ways call.
 */
public class Routes {
	private String id, startpoint, endpoint, total_route, created_at;

	public void setId(String id) {
		this.id = id;
	}

	public void setStartpoint(String startpoint) {
		this.startpoint = startpoint;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public void setTotal_route(String total_route) {
		this.total_route = total_route;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}
}
