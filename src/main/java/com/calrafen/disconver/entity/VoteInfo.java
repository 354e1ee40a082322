/*
 * Serializable holder of vote results: an int rnumber and a list of SubVoteInfo entries, each
 * describing one option. On its first getUserList call, SubVoteInfo parses its users string into
 * KeyValueObject pairs and caches the list.
 */
package com.calrafen.disconver.entity;

import com.calrafen.main.entity.KeyValueObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 投票结果信息
 */
public class VoteInfo implements Serializable {
	public int rnumber;
	public List<SubVoteInfo> votes;
	
	public static class SubVoteInfo implements Serializable {
		/**标记如 1 ， 2*/
		public String info;
		/**用户，对应的值，以':'区分*/
		public String users;
		public int number;
		public float percent;
		/**参与总人数*/
		public int jnumber;
		private List<KeyValueObject> userList;
		
		/**
		 * Parses users only while userList is still null and users is non-empty; it returns null
		 * if users is null or empty. For example, "a:1|b:2" splits on '|' into "a:1" and "b:2",
		 * and each splits on ':' into key a with value 1 and key b with value 2. An entry without
		 * ':' throws on values[1] and is dropped by the empty catch. Once cached, later changes to
		 * users are not reflected.
		 */
		public List<KeyValueObject> getUserList() {
			if (userList == null && users != null && !"".equals(users)) {
				userList = new ArrayList<KeyValueObject>();
				String[] strs = users.split("\\|");
				for (String s : strs) {
					if (s == null || "".equals(s)) {
						continue;
					}
					String[] values = s.split(":");
					try {
						KeyValueObject obj = new KeyValueObject();
						obj.key = values[0];
						obj.value = values[1];
						userList.add(obj);
					} catch (Exception e) {
						
					}
				}
			}
			return userList;
		}
		
		
	}
}
