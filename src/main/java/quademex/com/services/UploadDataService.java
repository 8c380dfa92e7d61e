/*
 * Handles each intent by creating an UploadController bound to this service and calling its
 * getUpload, whose return value is not kept.
 */
package quademex.com.services;

import quademex.com.controller.UploadController;
import quademex.com.entities.UploadInfo;

import android.app.IntentService;
import android.content.Intent;

import java.util.ArrayList;

public class UploadDataService extends IntentService {
	private UploadController controller;
	private ArrayList<ItemInfo> Cache = null;

	public UploadDataService() {
		super("UploadDataService");
	}

	private void upload() {
		if (Cache != null && Cache.size() != 0) {
			upload();
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		controller = new UploadController(this);
		controller.getUpload();
	}

	/**
	 * Adds a public Type field on top of UploadInfo.
	 */
	private class ItemInfo extends UploadInfo {
		public int Type;
	}
}
