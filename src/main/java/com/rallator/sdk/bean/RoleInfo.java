/*
 * Plain holder for the role details a game reports through setRoleInfo, with getters and setters
 * that do no checks. GameActivity fills only type, role id, role name, server id, server name and
 * level after login. That leaves vip and partyName null and balance 0.
 */
package com.rallator.sdk.bean;

public class RoleInfo {
	// 42 = 创建角色
	private int type;
	private String roleId;
	private String gameRole;
	private int serverId;
	private String serverName;
	private int roleLevel;
	private String vip;
	private String partyName;
	private int balance;

	/**
	 * The empty constructor expects the fields to be filled one by one through the setters, as
	 * GameActivity does.
	 */
	public RoleInfo() {
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getGameRole() {
		return gameRole;
	}

	public void setGameRole(String gameRole) {
		this.gameRole = gameRole;
	}

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public int getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public String getPartyName() {
		return partyName;
	}

	public void setPartyName(String partyName) {
		this.partyName = partyName;
	}

	public int getBalance() {
		return balance;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	@Override
	public String toString() {
		// Concatenates every field, so unset strings print as null and unset ints as 0.
		return "RoleInfo{type=" + type + ", roleId=" + roleId + ", gameRole=" + gameRole + ", serverId=" + serverId + ", serverName=" + serverName + ", roleLevel=" + roleLevel + ", vip=" + vip + ", partyName=" + partyName + ", balance=" + balance + "}";
	}
}
