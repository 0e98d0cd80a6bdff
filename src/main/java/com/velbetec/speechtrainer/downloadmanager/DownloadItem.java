/*
 * Pairs one unit id with a random zip file name under the app's data folder and with the
 * background task that downloads into that file. The constructor picks the name before it builds
 * the task, so the task writes to the same path that getFilePath reports and deleteFile removes.
 * start launches the task at most once per item.
 */
package com.velbetec.speechtrainer.downloadmanager;

import com.velbetec.speechtrainer.TrainerApplication;

import java.io.File;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

public class DownloadItem {
	private long unitId;
	private AtomicBoolean started;
	private DownloadCallback callback;
	private UnitDownloadTask task;
	private String filePath;
	private Random random;
	private String fileName;
	private String baseDir;

	/**
	 * The data folder is read from the app config once and joined to the file name with no
	 * separator, so the folder string must end with one for the file to land inside it.
	 */
	public DownloadItem(long id, long version, Random random, DownloadCallback callback) {
		this.unitId = id;
		this.callback = callback;
		this.baseDir = TrainerApplication.getAppConfig().getDataFolder();
		this.random = random;
		started = new AtomicBoolean(false);
		generateFileName();
		task = new UnitDownloadTask(id, version, baseDir, fileName, this.callback);
	}

	/**
	 * Returns false both when the file is absent and when the delete fails.
	 */
	public synchronized boolean deleteFile() {
		boolean result = false;
		File temp = new File(filePath);
		if (temp.exists()) {
			result = temp.delete();
		}
		return result;
	}

	/**
	 * Draws random numbers until baseDir plus number plus .zip names a file that doesn't exist
	 * yet, for example 12345.zip in the data folder, and sets both fileName and filePath from the
	 * final draw.
	 */
	public synchronized void generateFileName() {
		fileName = String.format("%d%s", Math.abs(random.nextInt()),
				".zip");
		filePath = String.format("%s%s", baseDir, fileName);
		File temp = new File(filePath);
		if (temp.exists()) {
			do {
				fileName = String.format("%d%s", Math.abs(random.nextInt()),
						".zip");
				filePath = String.format("%s%s", baseDir, fileName);
				temp = new File(filePath);
			} while (temp.exists());
		}
	}

	public synchronized long getUnitId() {
		return unitId;
	}

	public synchronized String getFilePath() {
		return filePath;
	}

	/**
	 * The flag turns repeated calls into no-ops, so the AsyncTask is never executed twice, which
	 * AsyncTask rejects with an exception.
	 */
	public synchronized void start() {
		if (started.get() == true) {
			return;
		} else {
			started.set(true);
			task.execute();
		}
	}

	@Override
	public String toString() {
		return String.format("Id - %s\nFile Name - %s\nFile Path - %s", String.valueOf(unitId),
				fileName, filePath);
	}
}
