/*
 * Carries the resource ids and format arguments for an alert dialog from the sending thread to the
 * handler that builds the dialog. MessageHandlerSupport reads the title id and the message id, and
 * the format arguments fill placeholders in the message string.
 */
package com.obmetia.lifealert.view;

/**
 *	Class which holds parameters used to show an alert dialog.
 */
public class AlertDialogParamHolder {

	private Integer titleId;
	private Integer messageId;
	private Integer imageId;
	private Object[] messageFormatParams;
	
	public AlertDialogParamHolder(Integer titleId, Integer messageId, Integer imageId, 
	        Object...messageFormatParams) {
		this.setTitleId(titleId);
		this.setMessageId(messageId);
		this.setImageId(imageId);
		this.setMessageFormatParams(messageFormatParams);
	}

	/**
	 * The image id is left null. MessageHandlerSupport.sendShowOkAlertMsg passes its Object[] args
	 * here, so the holders it builds have no image id.
	 */
	public AlertDialogParamHolder(Integer titleId, Integer messageId, Object...messageFormatParams) {
		this.setTitleId(titleId);
		this.setMessageId(messageId);
		this.setImageId(null);
		this.setMessageFormatParams(messageFormatParams);
	}

	public Integer getTitleId() {
		return titleId;
	}

	public void setTitleId(Integer titleId) {
		this.titleId = titleId;
	}

	public Integer getMessageId() {
		return messageId;
	}

	public void setMessageId(Integer messageId) {
		this.messageId = messageId;
	}

	public Integer getImageId() {
		return imageId;
	}

	public void setImageId(Integer imageId) {
		this.imageId = imageId;
	}

	public Object[] getMessageFormatParams() {
		return messageFormatParams;
	}

	public void setMessageFormatParams(Object[] messageFormatParams) {
		this.messageFormatParams = messageFormatParams;
	}
}
