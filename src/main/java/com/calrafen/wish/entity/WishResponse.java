package com.calrafen.wish.entity;

import com.calrafen.main.entity.BaseResponse;
import java.util.List;

/**
 * A page of wishes.
 */
public class WishResponse extends BaseResponse {

	private WishList result;

	public WishList getResult() {
		return result;
	}

	public void setResult(WishList result) {
		this.result = result;
	}

	public static class WishList {

		private List<WishDetail> list;

		public List<WishDetail> getList() {
			return list;
		}

		public void setList(List<WishDetail> list) {
			this.list = list;
		}

		/** Number of wishes (the map screen walks the page by index). */
		public int size() {
			return list == null ? 0 : list.size();
		}

		/**
		 * Unlike size(), this throws when the list is null, so bound the index by size() first.
		 */
		public WishDetail get(int index) {
			return list.get(index);
		}
	}
}
