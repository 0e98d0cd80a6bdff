/*
 * Defines two lesson events, each bound to a fixed string name that getEventName returns.
 */
package com.velbetec.speechtrainer.lesson;

public enum LessonEvent {
	STARTED("lesson_start"), FINISHED("lesson_end");
	private final String eventName;

	private LessonEvent(String eventName) {
		this.eventName = eventName;
	}

	public final String getEventName() {
		return eventName;
	}

}
