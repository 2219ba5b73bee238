/*
 * Holds seven string values for one person entry, each with a plain getter and setter that store
 * and return the value as given, null included, with no checks.
 */
package com.veltedor.btlinker;

public class PeopleIcon {
	  private String icon;
	  private String sLoginName;
	  private String name;
	  private String top;
	  private String km;
	  private String sRegistDate;
	  private String sTime;
	  public String getsTime() {
		return sTime;
	}
	public void setsTime(String sTime) {
		this.sTime = sTime;
	}
	/**
	 * The path lives in the field named icon; nothing here converts it or checks it as a path.
	 */
	public String getIconPath() {
	    return icon;
	  }
	  public void setIconPath(String iconPath) {
	    this.icon = iconPath;
	  }
	  public String getLoginName() {
		    return sLoginName;
		  }
		  public void setLoginName(String sLoginName) {
		    this.sLoginName = sLoginName;
		  }
	  public String getName() {
		    return name;
		  }
		  public void setName(String name) {
		    this.name = name;
		  }
	  public String getTop() {
		    return top;
		  }
		  public void setTop(String top) {
		    this.top= top;
		  }
	  public String getKm() {
		    return km;
		  }
		  public void setKm(String km) {
		    this.km= km;
		  }
	  public String getRegistDate() {
	    return sRegistDate;
	  }
	  /**
	   * Writes to sRegistDate, which getRegistDate returns.
	   */
	  public void setRegistDate(String registDate) {
	    this.sRegistDate = registDate;
	  }

}
