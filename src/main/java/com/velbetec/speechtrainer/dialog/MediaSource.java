package com.velbetec.speechtrainer.dialog;

import android.net.Uri;
import android.text.TextUtils;

import com.velbetec.speechtrainer.TrainerApplication;

import java.io.File;

/**
 * Either video mode (videoUri, defaultUri, lastUri) or single-audio mode (audioUri, fallbackUri).
 * The unused group stays null.
 */
public class MediaSource {
	public final Uri videoUri;
	public final Uri defaultUri;
	public final Uri lastUri;
	public final Uri audioUri;
	public final boolean multiTrack;
	public final Uri fallbackUri;

	private MediaSource(Uri videoUri, Uri defaultUri, Uri lastUri, Uri audioUri, Uri fallbackUri) {
		// True exactly when no separate audio stream is given, i.e. in video mode.
		this.multiTrack = audioUri == null;

		this.videoUri = TrainerApplication.getLocalFileServer().toLocalUri(videoUri);
		this.audioUri = TrainerApplication.getLocalFileServer().toLocalUri(audioUri);
		this.fallbackUri = TrainerApplication.getLocalFileServer().toLocalUri(fallbackUri);
		// Missing URIs fall back along a chain: defaultUri takes fallbackUri, and lastUri takes
		// defaultUri.
		this.defaultUri = TrainerApplication.getLocalFileServer().toLocalUri(defaultUri == null ? this.fallbackUri : defaultUri);
		this.lastUri = TrainerApplication.getLocalFileServer().toLocalUri(lastUri == null ? this.defaultUri : lastUri);
	}

	/**
	 * Creates a MediaSource object from a video and its audio Uris
	 */
	public static MediaSource fromUris(Uri videoUri, Uri defaultUri, Uri lastUri) {
		return new MediaSource(videoUri, defaultUri, lastUri, null, null);
	}

	/**
	 * Creates a MediaSource object for a single audio stream, possibly with fallback
	 *
	 * @param audioUri    Uri of the audio
	 * @param fallbackUri Fallback audio
	 */
	public static MediaSource forAudio(Uri audioUri, Uri fallbackUri) {
		return new MediaSource(null, null, null, audioUri, fallbackUri);
	}

	/**
	 * Creates a MediaSource object from file names in specific directory
	 */
	public static MediaSource fromFileNames(String dir, String videoFileName, String defFileName, String lastFileName, String fallbackFileName, String audioFileName) {
		// An empty or null audio name selects video mode, and the fallback name is then ignored.
		// Otherwise the video, default and last names are ignored.
		if (TextUtils.isEmpty(audioFileName)) {
			return fromUris(toFileUri(dir, videoFileName), toFileUri(dir, defFileName), toFileUri(dir, lastFileName));
		} else {
			return forAudio(toFileUri(dir, audioFileName), toFileUri(dir, fallbackFileName));
		}
	}

	private static Uri toFileUri(String dir, String fileName) {
		// An empty or null name gives null, not a URI to the directory.
		return TextUtils.isEmpty(fileName) ? null : Uri.fromFile(new File(dir, fileName));
	}

	@Override
	public String toString() {
		return String.format("Media: Video '%s', Audio '%s'", videoUri, audioUri);
	}
}
