/*
 * Describes one group: id, name and info, logo, place and sport type, member total, position and
 * distance, and the leader's name, id and logo. It also holds extra text, topic info, two fields
 * named my and in, and a chat id. Only id and leaderid are numbers; everything else, including
 * totalnum and dist, is a String, so callers must parse values before doing arithmetic or
 * ordering.
 */
package com.calrafen.entity;

public class GroupTeam {
	private long id;    
	private String name;          
	private String info;              
	private String logo;              
	private String place;              
	private String sporttype;           
	/**
	 * Stored as text, so compare totals after Integer.parseInt; as Strings, "9" sorts after "10".
	 */
	private String totalnum;          
    private String position;           
    /**
     * Same rule as totalnum: parse it to a number before sorting by distance, because text order
     * puts "12" before "3".
     */
    private String dist;
    private String leadername;         
    /**
     * A long, unlike the String user ids in Reply, so matching the two needs a conversion such as
     * String.valueOf.
     */
    private long leaderid;         
    private String leaderlogo;         
    private String addtext;         
    private String topicinfo;  
    private String my;        
    private String in;  

    private String hxchatid;
    
	public String getTopicinfo() {
		return topicinfo;
	}
	public void setTopicinfo(String topicinfo) {
		this.topicinfo = topicinfo;
	}
	
	public String getPlace() {
		return place;
	}
	public String getDist() {
		return dist;
	}
	public void setDist(String dist) {
		this.dist = dist;
	}
	public void setPlace(String place) {
		this.place = place;
	}
	public String getSporttype() {
		return sporttype;
	}
	public void setSporttype(String sporttype) {
		this.sporttype = sporttype;
	}
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public String getLeadername() {
		return leadername;
	}
	public void setLeadername(String leadername) {
		this.leadername = leadername;
	}
	public String getTotalnum() {
		return totalnum;
	}
	public void setTotalnum(String totalnum) {
		this.totalnum = totalnum;
	}
	public long getLeaderid() {
		return leaderid;
	}
	public void setLeaderid(long leaderid) {
		this.leaderid = leaderid;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getLeaderlogo() {
		return leaderlogo;
	}
	public void setLeaderlogo(String leaderlogo) {
		this.leaderlogo = leaderlogo;
	}
	public String getAddtext() {
		return addtext;
	}
	public void setAddtext(String addtext) {
		this.addtext = addtext;
	}
	public String getMy() {
		return my;
	}
	public void setMy(String my) {
		this.my = my;
	}
	public String getIn() {
		return in;
	}
	public void setIn(String in) {
		this.in = in;
	}
	public String getHxchatid() {
		return hxchatid;
	}
	public void setHxchatid(String hxchatid) {
		this.hxchatid = hxchatid;
	}
}
