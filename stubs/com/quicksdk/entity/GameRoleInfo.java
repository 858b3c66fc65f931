// Stand-in for QuickSDK's role entity (the SDK is served by no registry): it keeps what is read.
package com.quicksdk.entity;

public class GameRoleInfo {
	private String gameRoleID;
	private String roleCreateTime;

	/**
	 * The empty setters here drop their value, where QuickSDK's entity keeps every field for the
	 * SDK to pass on.
	 */
	public void setServerID(String serverID) {
	}

	public void setServerName(String serverName) {
	}

	public void setGameRoleName(String gameRoleName) {
	}

	public void setGameRoleID(String gameRoleID) {
		this.gameRoleID = gameRoleID;
	}

	public void setGameUserLevel(String gameUserLevel) {
	}

	public void setVipLevel(String vipLevel) {
	}

	public void setGameBalance(String gameBalance) {
	}

	public void setPartyName(String partyName) {
	}

	public void setRoleCreateTime(String roleCreateTime) {
		this.roleCreateTime = roleCreateTime;
	}

	public void setPartyId(String partyId) {
	}

	public void setGameRoleGender(String gameRoleGender) {
	}

	public void setGameRolePower(String gameRolePower) {
	}

	public void setPartyRoleId(String partyRoleId) {
	}

	public void setPartyRoleName(String partyRoleName) {
	}

	public void setProfessionId(String professionId) {
	}

	public void setProfession(String profession) {
	}

	public void setFriendlist(String friendlist) {
	}

	public String getGameRoleID() {
		return gameRoleID;
	}

	public String getRoleCreateTime() {
		return roleCreateTime;
	}
}
