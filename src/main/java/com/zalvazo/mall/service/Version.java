/*
 * Serializable bean for the server's version info. fastjson fills it from the version reply's data
 * object, and UpdateService passes it as an intent extra to the new-version screen. versioncode is
 * an Integer, so a missing value stays null, which the caller treats as no update.
 */
package com.zalvazo.mall.service;

import java.io.Serializable;

public class Version implements Serializable{
	public String id;
    public Integer versioncode;
    public String versionname;
    public String descript;
    public String downloadurl;
    public String createuser;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public Integer getVersioncode() {
		return versioncode;
	}
	public void setVersioncode(Integer versioncode) {
		this.versioncode = versioncode;
	}
	public String getVersionname() {
		return versionname;
	}
	public void setVersionname(String versionname) {
		this.versionname = versionname;
	}
	public String getDescript() {
		return descript;
	}
	public void setDescript(String descript) {
		this.descript = descript;
	}
	public String getDownloadurl() {
		return downloadurl;
	}
	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}
	public String getCreateuser() {
		return createuser;
	}
	public void setCreateuser(String createuser) {
		this.createuser = createuser;
	}
    
    
}
