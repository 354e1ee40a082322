/*
 * Response whose result is a GroupDetail for one group.
 */
package com.calrafen.entity;

public class GroupItemResponse extends BaseResponse {
private GroupDetail result;

public GroupDetail getResult() {
	return result;
}

public void setResult(GroupDetail result) {
	this.result = result;
}

}
