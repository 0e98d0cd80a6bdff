package com.velbetec.speechtrainer.a_features.learning_unit.unit_subtypes.v4.pojos;

import com.velbetec.speechtrainer.unit.types.MediaType;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class that contains the data of a ListenElement element.
 * 
 */

@Root(name = "Listen")
public class ListenElement extends Element{

	/*
	*	class atr(s)
	* 
	*/
	private static final long serialVersionUID = 5499722713389358130L;
	
	@Attribute(name = "allowPause", required = false)
	private Boolean mAllowPause;
	
	@Attribute(name = "showSubtitles", required = false)
	private Boolean mShowSubtitles;
	
	
	/*
	* container elements atr(s)
	* 
	*/
	@ElementList(name = "all-media")
	private List<Media> mMedia;
	
	/**
	 * The tm attribute values become Long keys and textId values become Integer values; the map is
	 * null when the Subtitles element is absent.
	 */
	@ElementMap( name="Subtitles", required = false, entry = "Timestamp", key = "tm", value = "textId", attribute=true)
	private Map<Long, Integer> mTimestampsSubtitles;
	
	/**
	 * Starts empty and is filled lazily by initTypeMap on the first type lookup.
	 */
	private HashMap<MediaType, Media> mMediaTypeMap;
	
	public ListenElement() {
		
		mMediaTypeMap = new HashMap<MediaType,Media>();
	}
	
	/**
	 * Returns if pausing this media should be allowed
	 * @return if pausing this media should be allowed
	 */
	public boolean allowPause(){
		// A missing allowPause attribute means false.
		return mAllowPause != null && mAllowPause;
	}
	
	public List<Media> getMedia(){
		return mMedia;
	}
	
	/**
	 * Maps each contained media to its media type; a later media replaces an earlier one
	 * of the same type.
	 */
	private void initTypeMap(){
		
		// Checks run audio, html, image, video in that order; a source matching none is left
		// unmapped.
		for(Media media : mMedia){
			
			if(media.isAudio()){
				
				mMediaTypeMap.put(MediaType.AUDIO, media);
				
			}else if(media.isHtml()){
				
				mMediaTypeMap.put(MediaType.HTML, media);
				
			}else if(media.isImage()){
				
				mMediaTypeMap.put(MediaType.IMAGE, media);
				
			}else if(media.isVideo()){
				
				mMediaTypeMap.put(MediaType.VIDEO, media);
			}
		}
	}
	
	public Media getMediaByType(MediaType mediaType) {
		
		// The map is rebuilt while empty, so with no recognised media every lookup rescans mMedia.
		if(mMediaTypeMap == null || mMediaTypeMap.size() < 1){
			initTypeMap();
		}
		
		if(mMediaTypeMap.containsKey(mediaType)){
			
			return mMediaTypeMap.get(mediaType);
		}
		
		return null;
	}
	
	/**
	 * Returns a List of the media marked as reference media.
	 * @return The reference {@link Media} list, or an empty list if no contained
	 * {@link Media} is marked as reference media.
	 */
	public List<Media> getReferenceMedia() {
		
		// A new list is made on each call; changing it does not affect this element.
		List<Media> mediaList = new ArrayList<Media>();
		
		for (Media media : mMedia) {

			if (media.isReferenceMedia()) {
				
				mediaList.add(media);
			}
		}
		
		return mediaList;
	}
	
	public Map<Long, Integer> getTimestampsSubtitles(){
		return mTimestampsSubtitles;
	}
	
	/**
	 * Returns true if this element contains any media in the list labeled "all-media"
	 */
	public boolean hasMedia(){
		// Also false when all-media parsed as an empty list.
		return mMedia != null && mMedia.size() > 0;
	}
	
	/**
	 * Returns true if there is a media of the given mediaType, false otherwise
	 * 
	 * @param mediaType The wanted mediaType to search for
	 * 
	 * @return True if contained, otherwise false
	 */
	public boolean hasMediaType(MediaType mediaType){
		
		if(mMediaTypeMap == null || mMediaTypeMap.size() < 1){
			initTypeMap();
		}
		
		return mMediaTypeMap.containsKey(mediaType);
	}
	
	/**
	 * Returns if this {@link ListenElement} should or shouldn't display subtitles.
	 * @return true if subtitles should be displayed, false otherwise
	 */
	public boolean hasSubtitles(){
		// A missing showSubtitles attribute means false.
		return mShowSubtitles != null && mShowSubtitles;
	}
}
