/*
 * Extends BaseResponse with an ActionList under result and an int total. ActionList holds two
 * separate lists, actions and topics, and either can be null when it was not set.
 */
package com.calrafen.home.entity;

import com.calrafen.disconver.entity.Topic;
import com.calrafen.main.entity.BaseResponse;
import java.util.ArrayList;

/**
 * A page of actions and topics.
 */
public class ActionListResponse extends BaseResponse {

	private ActionList result;
	private int total;

	public ActionList getResult() {
		return result;
	}

	public void setResult(ActionList result) {
		this.result = result;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * Declared static so it can be created without an outer response instance, which Gson needs in
	 * order to build nested types.
	 */
	public static class ActionList {

		private ArrayList<ActionItemAction> actions;
		private ArrayList<Topic> topics;

		public ArrayList<ActionItemAction> getActions() {
			return actions;
		}

		public void setActions(ArrayList<ActionItemAction> actions) {
			this.actions = actions;
		}

		public ArrayList<Topic> getTopics() {
			return topics;
		}

		public void setTopics(ArrayList<Topic> topics) {
			this.topics = topics;
		}
	}
}
