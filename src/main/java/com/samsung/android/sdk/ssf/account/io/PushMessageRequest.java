/*
 * Builds a push message request. The caller creates the request, then fills in the target service
 * id, language, message body and receivers through setters. PushMessage holds the message content,
 * and its push_type can be set only through its constructor. The model name is taken from
 * Build.MODEL when the request is created. setLanguage rewrites underscores to hyphens before
 * storing the language.
 */
package com.samsung.android.sdk.ssf.account.io;

import android.os.Build;
import android.text.TextUtils;

/**
 * The basic structure of the push message request.
 * 
 * 
 */
public class PushMessageRequest {

	/**
	 * Holds the push message fields.
	 * 
	 * 
	 */
	public static class PushMessage {
		private String ti; //title
		private String desc; //text
		private String pkg; //package name
		private String url; //link url
		private int ope; //view type
		private String img; //image link
		private String ext; //Extra
		/**
		 * push_type has no setter or getter, so the constructor is the only place it is set.
		 */
		private String push_type;

		/**
		 * Stores every argument unchecked, so any string argument may be null. openType lands in
		 * ope.
		 */
		public PushMessage(String pushType,String title, String description, String packageName, String linkUrl, int openType,
				String imgUrl, String externalData) {
			super();
			this.push_type = pushType;
			this.ti = title;
			this.desc = description;
			this.pkg = packageName;
			this.url = linkUrl;
			this.ope = openType;
			this.img = imgUrl;
			this.ext = externalData;
		}

		public void setTitle(String title) {
			this.ti = title;
		}

		public void setDescription(String description) {
			this.desc = description;
		}

		public void setPackage(String packageName) {
			this.pkg = packageName;
		}

		public void setUrl(String linkUrl) {
			this.url = linkUrl;
		}

		public void setOpenType(int openType) {
			this.ope = openType;
		}

		/**
		 * setImg and setImageUrl both write the same img field, so whichever is called last wins.
		 */
		public void setImg(String imgUrl) {
			this.img = imgUrl;
		}

		public void setExternalFields(String externalData) {
			this.ext = externalData;
		}

		public String getTitle() {
			return ti;
		}

		public String getDescription() {
			return desc;
		}

		public String getPackage() {
			return pkg;
		}

		public String getUrl() {
			return url;
		}

		public int getOpenType() {
			return ope;
		}

		public void setImageUrl(String imageUrl) {
			this.img = imageUrl;
		}

		public String getImageUrl() {
			return img;
		}

		public String getExternalFields() {
			return ext;
		}
	}

	/**
	 * Null Constructor.
	 */
	public PushMessageRequest() {
              if (!TextUtils.isEmpty(this.language)) {
			this.language = this.language.replace("_", "-");
		}
	}

	/**
	 * target_sid stays 0 until setTargetSid is called.
	 */
	private int target_sid;
	private String language;
	private PushMessage push_message;
	/**
	 * Captured from Build.MODEL when the object is created; there is no setter to change it.
	 */
	private String mn = Build.MODEL;
	private ReceiverInfo[] receiver_info;

	public void setTargetSid(int targetSid) {
		this.target_sid = targetSid;
	}

	/**
	 * "ko_KR" is stored as "ko-KR". A null or empty value is stored unchanged, because
	 * TextUtils.isEmpty skips the replace for both.
	 */
	public void setLanguage(String language) {
		if (!TextUtils.isEmpty(language)) {
			language = language.replace("_", "-");
		}
		this.language = language;
	}

	public void setPushMessage(PushMessage pushMessage) {
		this.push_message = pushMessage;
	}

	/**
	 * Stores the array reference as given. getReciverInformation returns that same reference.
	 */
	public void setReciverInformation(ReceiverInfo[] reciverInformation) {
		this.receiver_info = reciverInformation;
	}

	public int getTargetSid() {
		return target_sid;
	}

	public PushMessage getPushMessage() {
		return push_message;
	}

	public ReceiverInfo[] getReciverInformation() {
		return receiver_info;
	}

}
