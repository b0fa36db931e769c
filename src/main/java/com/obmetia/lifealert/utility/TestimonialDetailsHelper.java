package com.obmetia.lifealert.utility;

/**
 * One testimonial row: author, story and date, with the total record count of the service.
 */
public class TestimonialDetailsHelper {

	private String author_name;
	private String description;
	private String date;
	/**
	 * The constructor does not set this, so it stays 0 until setTotal_record is called.
	 */
	private int total_record;

	public TestimonialDetailsHelper(String author_name, String description, String date) {
		this.author_name = author_name;
		this.description = description;
		this.date = date;
	}

	public String getAuthor_name() {
		return author_name;
	}

	public String getDescription() {
		return description;
	}

	public String getDate() {
		return date;
	}

	public int getTotal_record() {
		return total_record;
	}

	public void setTotal_record(int total_record) {
		this.total_record = total_record;
	}
}
