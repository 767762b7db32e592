/*
 * Records one sun bath as a begin and an end Date; both may be passed to the constructor or set
 * later, and the no-argument constructor leaves both null.
 */
package br.com.quanedor.model.post;

import java.util.Date;

public class SunBathPost {

	private Date sunBathBeginDate;
	private Date sunBathEndDate;

	public SunBathPost() {
	}

	/**
	 * Stores both dates exactly as passed, without comparing them.
	 */
	public SunBathPost(Date sunBathBeginDate, Date sunBathEndDate) {
		super();
		this.sunBathBeginDate = sunBathBeginDate;
		this.sunBathEndDate = sunBathEndDate;
	}

	public Date getSunBathEndDate() {
		return sunBathEndDate;
	}

	public void setSunBathEndDate(Date sunBathEndDate) {
		this.sunBathEndDate = sunBathEndDate;
	}

	public Date getSunBathBeginDate() {
		return sunBathBeginDate;
	}

	public void setSunBathBeginDate(Date sunBathBeginDate) {
		this.sunBathBeginDate = sunBathBeginDate;
	}

}
