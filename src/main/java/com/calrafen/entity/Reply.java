/*
 * Holds one reply: the author and the target user, each as a String id and a nickname, plus ctstr,
 * cphoto, content2 and a long id. User ids here are Strings, unlike the long touserid in
 * CommentReply, so comparing them with a long id needs Long.parseLong or String.valueOf first; for
 * example, String.valueOf(12L) equals "12".
 */
package com.calrafen.entity;

public class Reply {
        private String usernick;
        private String userid;
        private String touserid;
        private String tousernick;
        private String ctstr;
        private String cphoto;
        private String content2;
        /**
         * The only numeric field; it defaults to 0 when not set.
         */
        private long id;
        
	public long getId() {
			return id;
		}
		public void setId(long id) {
			this.id = id;
		}
	public String getUsernick() {
		return usernick;
	}
	public void setUsernick(String usernick) {
		this.usernick = usernick;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getCtstr() {
		return ctstr;
	}
	public void setCtstr(String ctstr) {
		this.ctstr = ctstr;
	}
	public String getCphoto() {
		return cphoto;
	}
	public void setCphoto(String cphoto) {
		this.cphoto = cphoto;
	}
	public String getContent2() {
		return content2;
	}
	public void setContent2(String content2) {
		this.content2 = content2;
	}
	public String getTouserid() {
		return touserid;
	}
	public void setTouserid(String touserid) {
		this.touserid = touserid;
	}
	public String getTousernick() {
		return tousernick;
	}
	public void setTousernick(String tousernick) {
		this.tousernick = tousernick;
	}
}
