/*
 * Shared, mutable comment draft. One lazily created instance, reached through getIntance, holds
 * the reply target (reuserid, pid, reusernick), the photo and the activity name. init sets the
 * reply target back to zero and empty and copies the current account's logo into the photo.
 */
package com.calrafen.entity;

import com.calrafen.BaseApplication;

/**
 * 评论 实体类
 */
public class Comment {
		/**
		 * Shared by all callers; getIntance fills it lazily and setComment replaces it.
		 */
		private static Comment comment;
		private long reuserid;
		private long pid;
		String reusernick;
		String cphoto;
		String actionname;
		public String getActionname() {
			return actionname;
		}
		public void setActionname(String actionname) {
			this.actionname = actionname;
		}
		/**
		 * Creates the instance on the first call and returns the same one afterwards; after
		 * setComment(null), the next call builds a new one.
		 */
		public static Comment getIntance(){
			if (comment==null) {
				comment=new Comment();
			}
			return comment;
		}
		
		
		public String getCphoto() {
			return cphoto;
		}
		public void setCphoto(String cphoto) {
			this.cphoto = cphoto;
		}
		public static Comment getComment() {
			return comment;
		}
		public static void setComment(Comment comment) {
			Comment.comment = comment;
		}
		public long getReuserid() {
			return reuserid;
		}
		public void setReuserid(long reuserid) {
			this.reuserid = reuserid;
		}
		public long getPid() {
			return pid;
		}
		public void setPid(long pid) {
			this.pid = pid;
		}
		public String getReusernick() {
			return reusernick;
		}
		public void setReusernick(String reusernick) {
			this.reusernick = reusernick;
		}
		/**
		 * BaseApplication.sAccount must be set first, since getLogo is called on it; actionname is
		 * left unchanged.
		 */
		public void init(){
			setCphoto(BaseApplication.sAccount.getLogo());
			setPid(0);
			setReuserid(0);
			setReusernick("");
			
		}	
}
